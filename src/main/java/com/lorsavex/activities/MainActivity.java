/*
 * Hosts the main signed-in screen: it attempts an automatic login from stored preferences, docks
 * the home or profile fragments, and shows dialogs for push broadcasts and contact links. onCreate
 * fetches a Firebase token, registers the push receivers, and then chooses between restoring the
 * user, a stored-credential login, a social login or the sign-in screen. Login results come back
 * through responseFromServer, which updates DataHolder, the preferences and the badge counters
 * before docking fragments. The appDialog field is shared by every dialog helper, so showing a new
 * dialog replaces the reference to the previous one.
 */
package com.lorsavex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lorsavex.DataCenter.Dataholder;
import com.lorsavex.GCM.GCMPushReceiverService;
import com.lorsavex.GCM.GCMRegistrationIntentService;
import com.lorsavex.androidapp.R;
import com.lorsavex.constants.AppConstants;
import com.lorsavex.database.DatabaseHelper;
import com.lorsavex.entities.Badge;
import com.lorsavex.entities.GroupMemberDB;
import com.lorsavex.entities.Location;
import com.lorsavex.entities.User;
import com.lorsavex.fcm.MyFirebaseMessagingService;
import com.lorsavex.fragments.ChatFragment;
import com.lorsavex.fragments.GroupChatFragment;
import com.lorsavex.fragments.HomeFragment;
import com.lorsavex.fragments.NavigationDrawerFragment;
import com.lorsavex.fragments.UserProfileFragment;
import com.lorsavex.helpers.Applog;
import com.lorsavex.helpers.BadgeUtils;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.DeveloperHelper;
import com.lorsavex.helpers.NetworkHelper;
import com.lorsavex.helpers.PermissionHelper;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.response.LoginResponse;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.views.AnyTextView;
import com.lorsavex.ui.views.TitleBar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends DockActivity implements WebRequestInterface {
	private final String TAG = MainActivity.class.getSimpleName();

	ProgressBar progressBar;

	RelativeLayout mainLayout;

	RelativeLayout popOverContainer;

	/**
	 * Static, so its value is shared by every MainActivity instance and outlives a recreated
	 * activity.
	 */
	private static boolean isDrawerOpen = false;

	NavigationDrawerFragment drawerFragment;

	FrameLayout mainFrameLayout;

	private Toolbar toolbar;
	ImageView navBtn, leftBtn;
	AnyTextView lessthan;
	AnyTextView title;

	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause. It copies a token
	 * from a REGISTRATION_SUCCESS broadcast into the token field.
	 */
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	/**
	 * Holds the single current SweetAlert dialog: loaders, chat, contact and link prompts. Each
	 * new dialog overwrites it, and the click listeners dismiss whatever it holds at click time.
	 */
	protected SweetAlertDialog appDialog;
	/**
	 * Set either directly by the Firebase completion callback or by mRegistrationBroadcastReceiver
	 * from the broadcast extra.
	 */
	String token;
	/**
	 * Set by onLoadingStarted and cleared by onLoadingFinished.
	 */
	private boolean loading;
	public TitleBar titleBar;

	public static final int LOGIN_SUCCESS_CODE = 1;
	public static final int LOGIN_FAILED_CODE = 0;
	private DatabaseHelper databaseHelper = null;
	/**
	 * Filled by delDB from the DAO query, replacing this initial empty list.
	 */
	private List<User> users = new ArrayList<User>();
	private List<GroupMemberDB> grps = new ArrayList<GroupMemberDB>();

	/**
	 * Replaced in onCreate by the launching intent's "message" extra, which may be null when the
	 * extra is absent.
	 */
	private String[] message = new String[100];

	/**
	 * Static mode flag written by setMode: MODE_ON_NETWORK (1) when a network is available,
	 * otherwise MODE_ON_CACHE (0).
	 */
	private static int CURRENT_MODE_OF_APP;
	private static final int MODE_ON_NETWORK = 1;
	private static final int MODE_ON_CACHE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dock);
		// The country list is requested here unconditionally and again further down only when
		// DataHolder still has no country result.
		DataCenter.getInstance().getCountries();

		// The token lookup is asynchronous, so the rest of onCreate, including doLogin, can run
		// before it completes. On failure nothing is stored or broadcast.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {

						if (task.isSuccessful()) {
							token = task.getResult().getToken();
							Intent registIntent=null;
							try {

								// doLogin and doSocialLogin read AppConstants.deviceToken at call
								// time, so they send whatever value has been stored by then.
								AppConstants.deviceToken=token;
								registIntent = new Intent(AppConstants.REGISTRATION_SUCCESS);
								registIntent.putExtra("token", token);
							} catch (Exception e) {
								Log.w("FCMRegisIntentService", "Registration error");
								registIntent = new Intent(AppConstants.REGISTRATION_ERROR);
							}
							// Sent through LocalBroadcastManager, so only receivers registered in
							// this process see it. mRegistrationBroadcastReceiver gets it only
							// while the activity is between onResume and onPause.
							LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(registIntent);

						}
					}
				});

		mRegistrationBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Matches by suffix for the success action; the "RegistrationError" branch takes
				// no action.
				if (intent.getAction().endsWith(AppConstants.REGISTRATION_SUCCESS)) {
					token = intent.getStringExtra("token");
				}

				else if (intent.getAction().equals("RegistrationError")) {
				}

			}
		};

		// When Play Services is missing or unusable, the user gets a toast, plus a system
		// notification if the error is recoverable, and GCMRegistrationIntentService is not
		// started.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (status != ConnectionResult.SUCCESS) { // Google Play Services are
			// not available
			if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
				Toast.makeText(getApplicationContext(), "Google Play service is not installed",
						Toast.LENGTH_LONG).show();
				GooglePlayServicesUtil.showErrorNotification(status, getApplicationContext());
			} else {
				Toast.makeText(getApplicationContext(), "This device is not support for Google play service",
						Toast.LENGTH_LONG).show();
			}
		} else {
			startService(new Intent(MainActivity.this, GCMRegistrationIntentService.class));
		}

		// Even when the extra is present, the toasts below read MyFirebaseMessagingService's
		// static count and message array, not this extra. They run before resetParam is called
		// further down.
		message = getIntent().getStringArrayExtra("message");

		if (message != null) {
			for (int i = 0; i < MyFirebaseMessagingService.count; i++) {
				Toast.makeText(getApplicationContext(), MyFirebaseMessagingService.message[i], Toast.LENGTH_LONG)
						.show();
			}

		}
		// Both push receivers are registered here and unregistered in onDestroy, so they stay
		// active while the activity is paused. The registration receiver is paired with onResume
		// and onPause instead.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReciever,
				new IntentFilter("notification"));

		LocalBroadcastManager.getInstance(this).registerReceiver(mPushReciever, new IntentFilter("push"));

		MyFirebaseMessagingService.resetParam();
		// Retries the country fetch only when DataHolder holds no countries object or that object
		// has no result.
		if (DataHolder.getInstance().countries == null
				|| DataHolder.getInstance().countries.getResult() == null) {
			DataCenter.getInstance().getCountries();
		}

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);

		navBtn = (ImageView) toolbar.findViewById(R.id.header_btn_right);
		leftBtn = (ImageView) toolbar.findViewById(R.id.header_btn_left);
		lessthan = (AnyTextView) toolbar.findViewById(R.id.txtless);
		title = (AnyTextView) toolbar.findViewById(R.id.txt_Heading);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With more than one fragment on the back stack, the top one is popped. With
				// exactly one, a quit confirmation is shown and finish runs only on its positive
				// click. With zero, nothing happens.
				if (getSupportFragmentManager().getBackStackEntryCount() > 1)
					getSupportFragmentManager().popBackStack();
				else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {

					DialogFactory.createQuitDialog(MainActivity.this, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							},
							R.string.message_quit).show();
				}
			}
		});
		lessthan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Differs from the left button: with one back stack entry it finishes immediately,
				// without asking.
				if (getSupportFragmentManager().getBackStackEntryCount() > 1)
					getSupportFragmentManager().popBackStack();
				else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
					finish();
				}
			}
		});

		navBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refreshes the icon before opening. Both branches call update, so the drawer
				// content is refreshed on every click; the first click also flips the static
				// isDrawerOpen flag to true.
				setHamburger();
				if (isDrawerOpen) {
					drawerFragment.update();

				} else {
					drawerFragment.update();
					isDrawerOpen = true;
				}
				drawerFragment.setUserName();
				drawerFragment.openDrawer();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		mainFrameLayout = (FrameLayout) findViewById(R.id.mainFrameLayout);
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		popOverContainer = (RelativeLayout) findViewById(R.id.popOverContainer);
		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_navigation_drawer);
		drawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

		FragmentManager.enableDebugLogging(false);

		// When savedInstanceState is non-null, nothing here runs, because the fragment manager
		// restores the docked fragments itself.
		if (savedInstanceState == null) {
			if (DataHolder.getInstance().getUser() != null) {

				// A launch intent with an action and a data string (a contact link) is routed
				// through onNewIntent, which shows the add-contact prompt instead of docking
				// fragments directly.
				if (getIntent().getAction() != null && getIntent().getDataString() != null) {
					onNewIntent(getIntent());
				} else {
					initFragments(getIntent().getExtras());
				}
			} else {
				// Without storage permission, the permission is requested, and
				// onRequestPermissionsResult repeats the login decision below once it is granted.
				if (PermissionHelper.isAuthorized(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {

					// Falls back to social login or the sign-in screen when the stored username or
					// password is empty or there is no network. Only a full stored credential pair
					// with network leads to doLogin. For example, an empty password with social
					// platform "facebook" stored leads to doSocialLogin.
					if (Utils.isEmptyOrNull(prefHelper.getUserName()) || Utils.isEmptyOrNull(prefHelper.getUserPass())
							|| !NetworkHelper.isNetworkAvailable(this)) {
						if (!Utils.isEmptyOrNull(prefHelper.getSocialPlatform())) {
							doSocialLogin();
						} else {
							changeActivity(SignInActivity.class, true);
						}
					} else {
						showSweetLoader();
						doLogin();
					}

				} else {
					PermissionHelper.requestForPermission(this, PermissionHelper.STORAGE);
				}
			}
		}

	}

	/**
	 * Sends the stored social identity together with the current device token, and passes this
	 * activity as the WebRequestInterface listener. LoginResponse results are handled in
	 * responseFromServer.
	 */
	private void doSocialLogin() {
		DataCenter.getInstance().socialLoginUserMain(this, prefHelper.getSocialUserEmail(),
				AppConstants.deviceToken, "android", prefHelper.getSocialUserID(),
				prefHelper.getSocialPlatform(), prefHelper.getSocialUserName(), this);

	}

	/**
	 * Null-guarded because the title view exists only after onCreate has looked it up.
	 */
	public void setTitle(String s) {
		if (title != null)
			title.setText(s);
	}

	/**
	 * A null bundle or a missing "frag" key docks HomeFragment. "profile" docks HomeFragment and
	 * then a UserProfileFragment for the serialized "user" extra on top of it. Any other "frag"
	 * value docks nothing.
	 */
	public void initFragments(Bundle bundle) {
		if (bundle != null) {
			if (bundle.getString("frag") == null) {
				addDockableSupportFragment(HomeFragment.newInstance(), HomeFragment.class.getSimpleName());
			} else if (bundle.getString("frag").equals("profile")) {
				User user = (User) bundle.getSerializable("user");
				addDockableSupportFragment(HomeFragment.newInstance(), HomeFragment.class.getSimpleName());
				addDockableSupportFragment(UserProfileFragment.newInstance(user, MainActivity.class.getSimpleName()),
						UserProfileFragment.class.getSimpleName());
			}
		} else {
			addDockableSupportFragment(HomeFragment.newInstance(), HomeFragment.class.getSimpleName());
		}
	}

	/**
	 * Any "push" broadcast just refreshes the settings icon so it can show the push variant.
	 */
	private BroadcastReceiver mPushReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			setHamburger();

		}

	};

	// Handles chat and contact request pushes

	private BroadcastReceiver mMessageReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The icon is refreshed first, so it updates even if handling below throws. A missing
			// "type" extra throws inside the try and is only printed. Types "1" and "2" are single
			// and group chat, "3" is a contact request, and anything else gets a generic message
			// dialog.
			setHamburger();
			String type = intent.getStringExtra("type");
			try {
				if (type.equalsIgnoreCase("1") || type.equalsIgnoreCase("2")) {
					if (appDialog != null) {
						appDialog.dismiss();
					}

					// Get chat ID
					final String cid = intent.getStringExtra("cid");
					// The chat dialog is skipped when the incoming cid equals the one held in
					// DataHolder.cid.
					if (!DataHolder.getInstance().cid.equalsIgnoreCase(cid)) {

						String message = intent.getStringExtra("message");
						// Show Chat dialog
						appDialog = DialogFactory.showSweetAlertDialogTwoChoiceOfMessage(MainActivity.this,
								SweetAlertDialog.SUCCESS_TYPE, "Message", message, "Ignore", "Reply",
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										appDialog.dismissWithAnimation();
									}
								}, new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										// Reply docks ChatFragment for type "1" or
										// GroupChatFragment for type "2" with the pushed cid. It
										// then resets DataHolder.chno to "0" and refreshes the
										// icon.
										appDialog.dismissWithAnimation();
										// Create chat fragment and reply.
										if (type.equalsIgnoreCase("1")) {
											// Add single chat fragment
											addDockableSupportFragment(ChatFragment.NewInstance(cid), "ChatFragment");

										} else if (type.equalsIgnoreCase("2")) {
											// Add group chat fragment
											addDockableSupportFragment(GroupChatFragment.NewInstance(cid),
													"GroupChatFragment");
										}
										DataHolder.getInstance().chno = "0";
										setHamburger();

									}
								});
						// Checks isFinishing so that no dialog is shown for an activity that is
						// closing. The generic branch below shows its dialog without this check.
						if (!isFinishing()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									appDialog.show();
								}
							});
						}
					}
					// 3 Means Contact.
				} else if (type.equalsIgnoreCase("3")) {
					// Any dialog already open is dismissed before it is replaced, so only one push
					// dialog is visible at a time.
					if (appDialog != null) {
						appDialog.dismiss();
					}
					final String cid = intent.getStringExtra("cid");

					String message = intent.getStringExtra("message");
					// Show Contact Dialog
					appDialog = DialogFactory.showSweetAlertDialogTwoChoice(MainActivity.this,
							SweetAlertDialog.SUCCESS_TYPE, message, "", "Ignore", "Send Request",
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									appDialog.dismissWithAnimation();
								}
							}, new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									// "Send Request" passes the pushed cid to
									// DataCenter.sendRequest with this activity as the listener.
									// The reply is then handled by the non-login branch of
									// responseFromServer.
									appDialog.dismissWithAnimation();
									// Create API call to add contact.
									DataCenter.getInstance().sendRequest(cid, MainActivity.this);
								}
							});
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								appDialog.show();
							}
						});
					}
				} else {
					// Both buttons of this generic dialog only dismiss it.
					String message = intent.getStringExtra("message");
					appDialog = DialogFactory.showSweetAlertDialogTwoChoice(MainActivity.this,
							SweetAlertDialog.SUCCESS_TYPE, message, "", "Ignore", "Reply",
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									appDialog.dismissWithAnimation();
								}
							}, new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									appDialog.dismissWithAnimation();
								}
							});
					appDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onNewIntent(Intent intent) {
		// Handles only ACTION_VIEW intents that carry data. Other intents arriving here are
		// ignored.
		String action = intent.getAction();
		String data = intent.getDataString();
		if (Intent.ACTION_VIEW.equals(action) && data != null) {
			final String friendID;
			// The friend id is the text after the last slash: "a/b/42" gives "42". With no slash,
			// lastIndexOf returns -1, so the whole data string is used.
			friendID = data.substring(data.lastIndexOf("/") + 1);
			if (appDialog != null) {
				appDialog.dismiss();
			}
			// Ask the user before sending the contact request from a link
			appDialog = DialogFactory.showSweetAlertDialogTwoChoice(MainActivity.this,
					SweetAlertDialog.NORMAL_TYPE, "Add Contact", "Do you want to add this contact?", "Ignore", "Add",
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							appDialog.dismissWithAnimation();
							// Ignore docks HomeFragment only when the activity itself was launched
							// with ACTION_VIEW, because that launch path skipped initFragments in
							// onCreate.
							if (getIntent().getAction() != null
									&& getIntent().getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
								initFragments(null);
							}
						}
					}, new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// Add shows the loader and sends the contact request. A failure while
							// sending is caught and shown as a short toast.
							appDialog.dismissWithAnimation();
							try {
								Log.e("friendId before : ", friendID);
								addContact(friendID);
							} catch (Exception e) {
								e.printStackTrace();
								UIHelper.showShortToastInCenter(getApplicationContext(), "Something went wrong");
							}
						}
					});
			appDialog.show();
		}
	}

	/**
	 * Chooses the push or plain settings icon depending on IsPush(). It needs navBtn, which
	 * onCreate sets.
	 */
	public void setHamburger() {
		if (IsPush())

			navBtn.setImageResource(R.drawable.icon_setting_push);
		else
			navBtn.setImageResource(R.drawable.icon_setting);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// One unregister call removes this receiver for both action filters added in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		MyFirebaseMessagingService.dockActivity = GCMPushReceiverService.dockActivity = null;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The push services reach the screen through this while it is up.
		MyFirebaseMessagingService.dockActivity = GCMPushReceiverService.dockActivity = this;

		setHamburger();

		// The same receiver is registered under two filters, one for the success action and one
		// for "RegistrationError".
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter(AppConstants.REGISTRATION_SUCCESS));

		LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("RegistrationError"));

	}

	/**
	 * Creates the ORMLite helper lazily on first use and keeps it until onDestroy releases it.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

	/**
	 * Clears the cached contact and group tables. It is posted to the main looper, so it runs
	 * after the current call, including the changeActivity that follows it in responseFromServer.
	 * The users and grps fields hold the rows that were queried.
	 */
	private void delDB() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {

				// Each pass of the loop hands the whole queried list to delete. An empty table
				// skips the loop.
				RuntimeExceptionDao<User, Integer> contactDao = getHelper().getContactsDataDao();
				users = contactDao.queryForAll();
				if (users.size() > 0) {
					for (int i = 0; i < users.size(); i++) {
						contactDao.delete(users);
					}
				}

				RuntimeExceptionDao<GroupMemberDB, Integer> groupDao = getHelper().getGroupDataDao();
				grps = groupDao.queryForAll();
				if (grps.size() > 0) {
					for (int j = 0; j < grps.size(); j++) {
						groupDao.delete(grps);
					}
				}
			}
		});

	}

	public void setMainbackground(int res) {
		mainLayout.setBackgroundResource(res);
	}

	/**
	 * Picks the mode from network availability at call time. Nothing in this class calls it.
	 */
	public void setMode() {
		if (NetworkHelper.isNetworkAvailable(this))
			CURRENT_MODE_OF_APP = MODE_ON_NETWORK;
		else
			CURRENT_MODE_OF_APP = MODE_ON_CACHE;
	}

	@Override
	public void onLoadingStarted() {
		// Returns before touching the loading flag when the layout has not been looked up yet.
		// onLoadingFinished has no such guard.
		if (mainFrameLayout == null)
			return;
		mainFrameLayout.setVisibility(View.VISIBLE);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		loading = true;
	}

	@Override
	public void onLoadingFinished() {
		mainFrameLayout.setVisibility(View.VISIBLE);
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		loading = false;
	}

	/**
	 * Drops the reference to any current dialog without dismissing it, then stores the new loader.
	 * hideSweetLoader can therefore close only the newest dialog.
	 */
	public void showSweetLoader() {
		if (appDialog != null) {
			appDialog = null;
		}
		appDialog = DialogFactory.showSweetLoader(this, SweetAlertDialog.PROGRESS_TYPE, "Loading...");
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the target. With
	 * false, this activity stays on the stack below the target, as the edit-profile screens rely
	 * on.
	 */
	public <T> void changeActivity(Class<T> T, boolean isFinishCurrentActivity) {
		Intent myIntent = new Intent(this, T);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Here the transition is set before startActivity, whereas the Bundle overload sets it
		// after finish.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		startActivity(myIntent);
		if (isFinishCurrentActivity) {
			finish();
		}

	}

	/**
	 * Always finishes this activity and adds no flags. A null bundle just starts the target
	 * without extras.
	 */
	public <T> void changeActivity(Class<T> T, Bundle bundle) {
		Intent myIntent = new Intent(this, T);
		if (bundle != null) {
			myIntent.putExtras(bundle);
		}
		startActivity(myIntent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Same as showSweetLoader() but with a caller-chosen title.
	 */
	public void showSweetLoader(String title) {
		if (appDialog != null) {
			appDialog = null;
		}
		appDialog = DialogFactory.showSweetLoader(this, SweetAlertDialog.PROGRESS_TYPE, title);
	}

	@Override
	public void onProgressUpdated(int progress) {
	}

	/**
	 * Shows the title argument as a short centred toast; no dialog is built.
	 */
	public void showSweetWarningAlert(String confirm, String Cancel, String content, String title) {
		UIHelper.showShortToastInCenter(getApplicationContext(), title);
	}

	public void showSweetExitAlert(String confirm, String Cancel, String content, String title) {

		// The positive click opens the sign-in screen and finishes this activity. Of the text
		// arguments, only the title is used.
		DialogFactory.createAlertDialog(this, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeActivity(SignInActivity.class, true);
			}
		}, title).show();
	}

	/**
	 * Same dialog, but the caller's listener replaces the default sign-in navigation.
	 */
	public void showSweetExitAlert(String confirm, String Cancel, String content, String title,
			DialogInterface.OnClickListener listener) {

		DialogFactory.createAlertDialog(this, listener, title).show();
	}

	/**
	 * Confirm opens the edit screen that matches the user type: "individual" gets the individual
	 * form, any other type the corporation form. This activity is kept underneath. It assumes
	 * DataHolder holds a user.
	 */
	public void showEditProfileAlert(String confirm, String Cancel, String content, String title) {
		if (appDialog != null) {
			appDialog.dismissWithAnimation();
			appDialog = null;
		}

		appDialog = DialogFactory.showSweetAlertDialogTwoChoice(this, SweetAlertDialog.SUCCESS_TYPE, title, content,
				confirm, Cancel, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						appDialog.dismissWithAnimation();
						if (DataHolder.getInstance().getUser().getType().equals("individual"))
							changeActivity(EditProfileIndividualActivity.class, false);
						else
							changeActivity(EditProfileCorporationActivity.class, false);
					}
				}, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						appDialog.dismissWithAnimation();
					}
				});
		appDialog.show();
	}

	/**
	 * Both buttons only dismiss; the dialog just reports success.
	 */
	public void showSweetSuccessAlert(String confirm, String Cancel, String content, String title) {
		if (appDialog != null) {
			appDialog.dismissWithAnimation();
			appDialog = null;
		}

		appDialog = DialogFactory.showSweetAlertDialogTwoChoice(this, SweetAlertDialog.SUCCESS_TYPE, title, content,
				confirm, Cancel, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						appDialog.dismissWithAnimation();
					}
				}, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						appDialog.dismissWithAnimation();
					}
				});
		appDialog.show();
	}

	/**
	 * Dismisses whatever appDialog holds, which need not be a loader. responseFromServer calls it
	 * first so that a pending loader closes on any reply.
	 */
	public void hideSweetLoader() {
		if (appDialog == null)
			return;
		appDialog.dismiss();
	}

	@Override
	public void reloadView() {
	}

	/**
	 * The loader stays up until responseFromServer calls hideSweetLoader.
	 */
	private void addContact(String friendId) {
		showSweetLoader();
		DataCenter.getInstance().addContact(friendId, this);
	}

	/**
	 * Asks the Geocoder for up to five matches and uses the first one's latitude and longitude. It
	 * returns null when the lookup returns null or no match, or when the lookup throws.
	 */
	public Location getLocationFromAddress(String strAddress) {
		Geocoder coder = new Geocoder(this);
		List<Address> address;
		Location loc = null;

		try {
			address = coder.getFromLocationName(strAddress, 5);
			if (address == null) {
				return null;
			}
			if (address.size() > 0) {
				Address location = address.get(0);
				if (location != null) {
					loc = new Location(location.getLatitude(), location.getLongitude());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loc;
	}

	/**
	 * At most one of the CLNo and CRNo branches applies per call; a "0" BadgeNo is cleared in any
	 * case. A null field here throws.
	 */
	private void CheckForNull() {

		if (SignInActivity.BadgeCLNo.equalsIgnoreCase("0") && SignInActivity.BadgeCRNo.equalsIgnoreCase("0")) {

			SignInActivity.BadgeCLNo = null;

			SignInActivity.BadgeCRNo = null;

		} else if (SignInActivity.BadgeCLNo.equalsIgnoreCase("0")) {
			SignInActivity.BadgeCLNo = null;
		} else if (SignInActivity.BadgeCRNo.equalsIgnoreCase("0")) {
			SignInActivity.BadgeCRNo = null;
		}
		if (SignInActivity.BadgeNo.equalsIgnoreCase("0")) {

			SignInActivity.BadgeNo = null;

		}

	}

	/**
	 * Always reports false.
	 */
	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The push receivers registered in onCreate end with this instance.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReciever);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReciever);
		// releasing the helper
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	// Do login

	private void doLogin() {
		// Reads the stored credentials that onCreate and onRequestPermissionsResult have already
		// checked to be non-empty.
		String username = prefHelper.getUserName();
		String password = prefHelper.getUserPass();

		// The returned device id is not used; the platform is sent as "android" with a fixed "0"
		// argument.
		DeveloperHelper.getDeviceUuId(this);
		DataCenter.getInstance().loginUser(username, password, AppConstants.deviceToken, "android",
				"0", this);

	}

	@Override
	public void responseFromServer(WebResponse response) {
		// Runs first, so a loader from showSweetLoader closes for every kind of reply, including a
		// null one.
		hideSweetLoader();

		if (response instanceof LoginResponse) {
			LoginResponse loginResponse = (LoginResponse) response;
			User loginObj = loginResponse.getResult();
			// On "Success", the user, token and badges are stored only when the response has both
			// a result and a share path. Otherwise nothing is stored or docked here.
			if (loginResponse.getStatus().equals("Success")) {
				if (loginObj != null && loginResponse.getSharePath() != null) {
					DataHolder.getInstance().setUser(loginObj);
					DataHolder.getInstance().setToken(loginObj.getToken());
					Applog.Debug("Token after Login: ", loginObj.getToken());

					// A stored social platform copies the returned names, id and stored image URL
					// into the social profile model, and an empty image URL is turned into null.
					// Otherwise the stored username and password are written back unchanged.
					if (prefHelper.getSocialPlatform() != null) {
						Dataholder.getInstance().model.setFirstName(loginResponse.getResult().getF_name());
						Dataholder.getInstance().model.setLastName(loginResponse.getResult().getL_name());
						Dataholder.getInstance().model.setSocialID(loginResponse.getResult().getId());
						Dataholder.getInstance().model.setSocialPlatform(prefHelper.getSocialPlatform());
						if (prefHelper.getImageUrl() != null) {
							Dataholder.getInstance().model.setImageUrl(prefHelper.getImageUrl());
						}

						if ("".equalsIgnoreCase(Dataholder.getInstance().model.getImageUrl())) {

							Dataholder.getInstance().model.setImageUrl(null);
						}
					} else {
						String username = prefHelper.getUserName();
						String password = prefHelper.getUserPass();
						prefHelper.setUserName(username);
						prefHelper.setUserPass(password);
					}

					prefHelper.setTokenStatus(true);

					// Save Login Status after Login
					prefHelper.setLoginStatus(true);

					// Assumes the login response always includes a badge object.
					Badge badge = loginResponse.getBadge();

					SignInActivity.BadgeCRNo = badge.getCRNo();
					SignInActivity.BadgeNo = badge.getBadge();
					SignInActivity.BadgeCLNo = badge.getCLNo();
					DataHolder.getInstance().chno = badge.getCHNO();
					// The badge number must be a numeric string, because Integer.valueOf throws on
					// null or on non-numeric text. It is parsed before CheckForNull turns "0"
					// values into null, so a "0" count still reaches setBadge as 0.
					BadgeUtils.setBadge(this, Integer.valueOf(SignInActivity.BadgeNo));
					CheckForNull();
					DataHolder.getInstance().setShareURL(loginResponse.getSharePath());
					// setUser ran just above with a non-null result, so this normally docks the
					// fragments for the launch extras.
					if (DataHolder.getInstance().getUser() != null) {
						initFragments(getIntent().getExtras());
					} else {

						changeActivity(SignInActivity.class, true);
					}
				}

			} else
			{

				// Only a non-empty message with status "Failure" opens sign-in and logs out. Any
				// failure message is then shown as a toast.
				if (!Utils.isEmptyOrNull(loginResponse.getMessage())) {

					if (response.getStatus().equalsIgnoreCase("Failure")) {

						changeActivity(SignInActivity.class, false);

						logout();

					}
				}

				showSweetWarningAlert("Ok", "Cancel", "", loginResponse.getMessage());
			}
		} else if (response != null) {
			// The three listed success messages from contact requests need no action. Any other
			// success status clears the preferences and cached tables and returns to sign-in.
			if (response.getStatus().contains("Success")
					&& response.getMessage().equalsIgnoreCase("Your request has been sent.")) {
			} else if (response.getStatus().contains("Success")
					&& response.getMessage().equalsIgnoreCase("Contact successfully added.")) {

			} else if (response.getStatus().contains("Success")
					&& response.getMessage().equalsIgnoreCase("Contact already exists.")) {

			} else if (response.getStatus().contains("Success")) {
				prefHelper.clear();
				prefHelper.setLoginStatus(false);
				delDB();
				changeActivity(SignInActivity.class, true);
			}
			// After a contact-link request, HomeFragment is docked because the ACTION_VIEW launch
			// skipped initFragments in onCreate.
			if (getIntent().getAction() != null
					&& getIntent().getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
				initFragments(null);
			}
			showSweetWarningAlert("Ok", "Cancel", "", response.getMessage());

		} else {
			// A null response still docks HomeFragment, so the screen is not left empty.
			initFragments(null);
		}

		// Runs after every branch, so the drawer name reflects whatever user DataHolder now holds.
		drawerFragment.setUserName();

	}

	@Override
	public void responseFromServer(ArrayListWebResponse response) {

	}

	/**
	 * Clears the stored user and all preferences and marks the login status false. It does not
	 * leave the screen; the caller starts sign-in first.
	 */
	public void logout() {
		prefHelper.removeUser();
		prefHelper.clear();
		prefHelper.setLoginStatus(false);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		switch (requestCode) {
			case PermissionHelper.REQUEST_CODE: {
				// An empty or denied result leaves the screen as it is, with no fragments docked.
				// A grant repeats the same login decision as in onCreate.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (Utils.isEmptyOrNull(prefHelper.getUserName())
							|| Utils.isEmptyOrNull(prefHelper.getUserPass())
							|| !NetworkHelper.isNetworkAvailable(this)) {
						if (!Utils.isEmptyOrNull(prefHelper.getSocialPlatform())) {
							doSocialLogin();
						} else {
							changeActivity(SignInActivity.class, true);
						}
					} else {
						showSweetLoader();
						doLogin();
					}
				}
			}
			break;
		}

	}

	@Override
	public int getDockFrameLayoutId() {
		// The container into which addDockableSupportFragment places the docked fragments.
		return R.id.mainFrameLayout;
	}
}
