/*
 * Shows one group's title and members, taken from the GroupMember given to newInstance, and lets
 * the user open a member's profile, add members, email all members, open the group chat, or
 * long-press a member to remove them. The group lives in a static field that newInstance sets
 * before the fragment is built, so newInstance must run before the view is created. Edits to the
 * member list change that same shared object. Removal goes through DataCenter with this fragment
 * as the callback. responseFromServer then drops the member whose id was saved in selecteUserId
 * and refills the adapter from the group's list.
 */
package com.lorsavex.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lorsavex.activities.MainActivity;
import com.lorsavex.androidapp.R;
import com.lorsavex.entities.GroupMember;
import com.lorsavex.entities.User;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.helpers.DataCenter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.helpers.UIHelper;
import com.lorsavex.helpers.Utils;
import com.lorsavex.helpers.WebRequestInterface;
import com.lorsavex.retrofit.ArrayListWebResponse;
import com.lorsavex.retrofit.WebResponse;
import com.lorsavex.retrofit.response.EntityArrayResponse;
import com.lorsavex.ui.dialog.DialogFactory;
import com.lorsavex.ui.viewbinder.GroupMembersItemBinder;
import com.lorsavex.ui.viewbinder.abstracts.ArrayListAdapter;
import com.lorsavex.ui.views.AnyTextView;
import com.lorsavex.ui.views.TitleBar;

public class GroupDetailFragment extends BaseSupportFragment implements  AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, WebRequestInterface {
    public TitleBar titleBar;
    private View parentView;
    private User user;
    /**
     * Static, so it is shared by every instance. The most recent newInstance call decides which
     * group any GroupDetailFragment shows.
     */
    static GroupMember grp;
    AnyTextView txtGroupName,txtAddMembers;
    private ListView listview;
    ArrayListAdapter<User> adapter;
    private String selecteUserId;
    private Button btnEmail,btnMessage;

    public static GroupDetailFragment newInstance(GroupMember mem)
    {
        grp = mem;
        return new GroupDetailFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated, so inflation
        // happens once per instance.
        if (parentView == null) {
            // Inflate the layout for this fragment
            parentView = inflater
                    .inflate(R.layout.fragment_group_detail, container, false);

        }
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle saveState) {
        super.onViewCreated(view, saveState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        user = DataHolder.getInstance().getUser();
        txtGroupName=parentView.findViewById(R.id.txtGroupName);
        txtAddMembers=parentView.findViewById(R.id.txtAddMembers);
        listview = parentView.findViewById(R.id.listView);
        btnEmail =parentView.findViewById(R.id.btnEmail);
        btnMessage = parentView.findViewById(R.id.btnMessage);
        // activtyReference is assigned in onAttach, which runs before the view is created, so the
        // binder receives the attached activity.
        adapter = new ArrayListAdapter<User>(getActivity(),new GroupMembersItemBinder(activtyReference));
        listview.setOnItemLongClickListener(this);
        listview.setOnItemClickListener(this);
        txtGroupName.setText(grp.getTitle());
        if(grp.getUsers()!=null)
        {
            // Stamps each member with the group's invited_by value through setAdmin before the
            // members are handed to the adapter.
            for(int i=0;i<grp.getUsers().size();i++)
            {
                User us=grp.getUsers().get(i);
                us.setAdmin(grp.getInvited_by());
            }
            // The adapter is attached only when the member list is non-null. With a null list the
            // ListView gets no adapter at all.
            adapter.addAll(grp.getUsers());
            listview.setAdapter(adapter);
        }
        setListeners();

    }
    /**
     * Overwrites the admin, contact, location and social fields of the given user with a single
     * space and returns that same object. us and u are the same reference, so the caller's user is
     * changed in place.
     */
    private User setUserAcc(User u)
    {
        User us=u;
        us.setAdmin(" ");
        us.setcc_mobile(" ");
        us.setHome_address(" ");
        us.setCompany(" ");
        us.setDesignation(" ");
        us.setCompany_logo(" ");
        us.setCompany_slogan(" ");
        us.setFacebook_url(" ");
        us.setHome_number(" ");
        us.setEmail(" ");
        us.setLatitude(" ");
        us.setLongitude(" ");
        us.setOccupation(" ");
        us.setOffice_number(" ");
        us.setOffice_address(" ");
        us.setTwitter_url(" ");
        us.setSkype_url(" ");
        us.setQr_code(" ");
        us.setMobile_number(" ");
        us.setLinkedin_url(" ");
        return u;
    }
    private void setListeners(){
         txtAddMembers.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

             getMainActivity()
                     .addDockableSupportFragment(
                             UpdateGroupContactsFragment.newInstance(grp),
                             UpdateGroupContactsFragment.class.getSimpleName());

             }
         });
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The email array is built at click time, so it reflects any members removed
                // earlier on this screen.
                Utils.openToEmail(getMemberEmails(),GroupDetailFragment.this);

            }
        });
        btnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity()
                        .addDockableSupportFragment(
                                GroupChatFragment.NewInstance(grp),
                                "GroupChatFragment");

            }
        });
    }

    /**
     * The array length equals the member count, so zero members or a null member list give an
     * empty array. Null emails are copied through as null.
     */
    private String[] getMemberEmails()
    {
        String[] list=new String[grp.getUsers()==null ? 0 : grp.getUsers().size()];
        if(list.length!=0)
        {
            for(int i=0;i<grp.getUsers().size();i++)
            {
                User us=grp.getUsers().get(i);
                list[i]=us.getEmail();
            }
        }
        return list;
    }
    /**
     * Shows the loader before the request. The reply is handled by the EntityArrayResponse branch
     * of responseFromServer, which hides the loader again.
     */
    private void getGroupMembers()
    {
        getMainActivity().showSweetLoader();
        DataCenter.getInstance().getGroupUsers(this);
    }
    private void removeGroupUser(String id)
    {
        getMainActivity().showSweetLoader();
        // Sends the group id and the member id. The loader shown here is hidden in
        // responseFromServer.
        DataCenter.getInstance().removeGroupUser(grp.getId(),id,this);
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activtyReference=(MainActivity)activity;
    }

    @Override
    public void reloadView() {

    }

    @Override
    public void setTitleBar(TitleBar titleBar) {

        titleBar.showLeftButton(R.drawable.icon_logo);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        titleBar.setHeadingText("Group Detail");
        titleBar.hideRightButton();
        titleBar.hideAddButton();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {


        final User u=(User)parent.getItemAtPosition(position);
        int msg=R.string.message_remove_groupuser;
        boolean show=false;
        // A dialog appears only for allowed removals. With inviter A and current user B,
        // long-pressing B shows message_remove_owner, pressing C shows message_remove_groupuser,
        // and pressing A shows nothing. If the current user is A, pressing A shows nothing.
        if(DataHolder.getInstance().getUser().getId().equalsIgnoreCase(u.getId()))
        {
            if(!grp.getInvited_by().equalsIgnoreCase(DataHolder.getInstance().getUser().getId()))
            {
               show=true;
                msg=R.string.message_remove_owner;
            }

        }
        else
        {
            if(!grp.getInvited_by().equalsIgnoreCase(u.getId()))
                show=true;

        }
        if(show){
            DialogFactory.createTwoButtonDialog(activtyReference,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The id is stored so the removal reply, which carries no user, knows which
                    // member to drop from the list.
                    selecteUserId=u.getId();
                    removeGroupUser(u.getId());
                }
            },msg).show();

        }

        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void responseFromServer(WebResponse response) {
        getMainActivity().hideSweetLoader();
        // An EntityArrayResponse is a member-list reply. Any other WebResponse is treated as the
        // reply to removeGroupUser.
        if(response instanceof EntityArrayResponse)
        {
            EntityArrayResponse r = (EntityArrayResponse) response;
            if (r.getStatus().equals("Success")) {
                if(r.getResult()!=null)
                {
                    // Results are added to whatever rows the adapter already holds; it is not
                    // cleared first.
                    adapter.addAll(r.getResult());
                    listview.setAdapter(adapter);
                    UIHelper.showShortToastInCenter(activtyReference, r.getMessage());
                }

            } else {
                if (!Utils.isEmptyOrNull(r.getMessage())) {
                    if(getMainActivity()!=null)
                    getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", r.getMessage());
                }
            }

        }else {
            if(response!=null)
            {
                if(response.getStatus().equals("Success")) {
                    // Removes the member whose id matches selecteUserId from the shared group
                    // list. The id is then reset to an empty string, so later entries in the loop
                    // cannot match.
                    for(int i=0;i<grp.getUsers().size();i++)
                    {
                        if(grp.getUsers().get(i).getId().equals(selecteUserId))
                        {
                            grp.getUsers().remove(grp.getUsers().get(i));
                            selecteUserId="";
                        }
                    }
                    // The adapter is rebuilt from the group's list, so the screen matches the list
                    // after the removal.
                    adapter.clearList();
                    adapter.addAll(grp.getUsers());
                    listview.setAdapter(adapter);
                    UIHelper.showShortToastInCenter(activtyReference, response.getMessage());



                }
                else {
                    if (!Utils.isEmptyOrNull(response.getMessage())) {
                        if(getMainActivity()!=null)
                            getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", response.getMessage());
                    }
                }
            }
            else
            {
                // A null reply shows a fixed error text instead of a server message.
                getMainActivity().showSweetWarningAlert("Ok", "Cancel", "", "Internal Server Error");
            }

        }

    }

    @Override
    public void responseFromServer(ArrayListWebResponse response) {
        // Replies of this type only hide the loader.
        getMainActivity().hideSweetLoader();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        User u = (User) (parent).getItemAtPosition(position);
        // The current user opens their own ProfileFragment. Any other member opens
        // UserProfileFragment, which is passed this fragment's class name.
        if(u.getId().equalsIgnoreCase(DataHolder.getInstance().getUser().getId()))
        {
            getMainActivity()
                    .addDockableSupportFragment(
                            ProfileFragment.newInstance(u),
                            ProfileFragment.class.getSimpleName());
        }
        else
        {
            getMainActivity().addDockableSupportFragment(
                    UserProfileFragment.newInstance(u,GroupDetailFragment.class.getSimpleName()), GroupDetailFragment.class.getSimpleName());
        }
    }
}
