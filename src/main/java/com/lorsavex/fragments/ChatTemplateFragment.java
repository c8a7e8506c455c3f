/*
 * Provides the shared chat screen UI that ChatFragment builds on: it inflates the chat layout,
 * finds the list, input, send button and typing label, and owns messageData and the
 * ChatTemplateAdapter that draws it. A subclass plugs in through ChatInterface, which supplies the
 * chat type and receives sendMessage and isTyping calls from the send button and the text watcher.
 * setChatTemplateFields must run after this class's onViewCreated has created messageData, and
 * before setKeys, setImages, setReceiverImages, setGroupImages or setMessageData, which all use
 * the adapter. Scrolling back up the list hides the keyboard, and onPause clears DataHolder.cid.
 */
package com.lorsavex.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsavex.androidapp.R;
import com.lorsavex.fragments.base.BaseSupportFragment;
import com.lorsavex.fragments.contact.ChatTemplateAdapter;
import com.lorsavex.helpers.DataHolder;
import com.lorsavex.interfaces.ChatInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatTemplateFragment extends BaseSupportFragment implements View.OnClickListener {
    protected View parentView;
    protected EditText etMessage;
    private int oldScrolly;
    protected TextView tvSendBtn;
    protected TextView tvTyping;
    protected ChatTemplateAdapter chatAdapter;
    protected ListView chatList;
    protected List<Object> messageData;
    /**
     * Set by setChatTemplateFields; until then, sends and typing reports are dropped.
     */
    private ChatInterface chatInterface;

    /**
     * The adapter is created only when the fragment has a context. It is given messageData itself,
     * so later changes to that list show after a notify.
     */
    public void setChatTemplateFields(ChatInterface chatInterface) {
        this.chatInterface = chatInterface;
        if (getContext() != null)
            this.chatAdapter = new ChatTemplateAdapter(getContext(), messageData, chatInterface.getChatType());
    }

    public void setKeys(String keyHost, String keyMessage, String keyTime) {
        chatAdapter.setKeys(keyHost, keyMessage, keyTime);
    }

    /**
     * The argument must be a different list from messageData, since messageData is cleared before
     * copying. The view jumps to the last row only when there are two or more rows.
     */
    public void setMessageData(List<Object> messageData) {
        this.messageData.clear();
        this.messageData.addAll(messageData);
        setAdapter();
        notifyChatAdapter();
        if (this.messageData.size() != 0 && this.messageData.size() != 1)
            chatList.setSelection(this.messageData.size() - 1);
    }

    /**
     * SHOW_FORCED asks the input method to show even without an explicit user request; this runs
     * after every configuration change.
     */
    private void showKeyboard() {
        etMessage.setInputType(InputType.TYPE_CLASS_TEXT);
        etMessage.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etMessage, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showKeyboard();
    }

    public void notifyChatAdapter() {
        chatAdapter.notifyDataSetChanged();

    }

    public void setImages(Bitmap senderImage, Bitmap receiverImage) {
        chatAdapter.setImages(senderImage, receiverImage);
        setAdapter();
        notifyChatAdapter();

    }

    public void setReceiverImages(Bitmap receiverImage) {
        chatAdapter.setreceiverImages(receiverImage);
        setAdapter();
        notifyChatAdapter();

    }

    public void setGroupImages(Bitmap groupImage, Map<String, Bitmap> senderMap) {
        chatAdapter.setGroupImages(groupImage, senderMap);
        setAdapter();
        notifyChatAdapter();

    }
    @Override
    public void onPause() {
        super.onPause();
        // No chat is on screen any more (see DataHolder.cid).
        DataHolder.getInstance().cid = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_chat, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return parentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InitializeVariable(); // initialize variables
        setAdapter(); // bind data in the view
        setListener();

    }

    private void InitializeVariable() {
        chatList = (ListView) parentView.findViewById(R.id.chatList);
        tvSendBtn = (TextView) parentView.findViewById(R.id.tvSend);
        tvTyping = (TextView) parentView.findViewById(R.id.tvTyping);
        etMessage = (EditText) parentView.findViewById(R.id.etMessage);
        // The list the adapter displays; it is assigned only here, and other code changes its
        // contents.
        messageData = new ArrayList<>();
    }

    /**
     * Rebinding the adapter each time also covers the first call from onViewCreated, which runs
     * before a subclass has created chatAdapter.
     */
    private void setAdapter() {

        chatList.setAdapter(chatAdapter);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSend:
                // A group opened by id has no chatInterface until the group has come; the text
                // then stays in the box.
                if (chatInterface != null && !etMessage.getText().toString().trim().equalsIgnoreCase("")) {
                    chatInterface.sendMessage(etMessage.getText().toString().trim());
                    // Leaves a single space rather than an empty box. The text watcher treats a
                    // lone space as not typing, so isTyping(false) goes out, and the trim above
                    // keeps that space from being sent.
                    etMessage.setText(" ");


                }
                break;
        }
    }

    private void setListener() {
        tvSendBtn.setOnClickListener(this);
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Approximates the scroll offset from the first visible row, assuming equal row
                // heights: first position 3, row height 100 and top -40 give 340.
                View currentView = view.getChildAt(0);
                int newScrollY = (currentView == null) ? 0 : (-currentView.getTop() + view.getFirstVisiblePosition() * currentView.getHeight());
                // Changes of 10 pixels or less are ignored; a larger move down only records the
                // new offset.
                if (newScrollY > oldScrolly + 10) {
                    oldScrolly = newScrollY;
                } else if (newScrollY < oldScrolly - 10) {
                    // Moving back up by more than 10 hides the keyboard, but only when something
                    // has focus and the first row is attached to a window.
                    oldScrolly = newScrollY;
                    boolean isCurrentFocusExist = getActivity().getCurrentFocus() != null;
                    boolean isCurrentViewExist = currentView != null;
                    boolean isCurrentViewTokenExist = isCurrentViewExist && currentView.getWindowToken() != null;
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (isCurrentFocusExist && isCurrentViewExist && isCurrentViewTokenExist) {
                        imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    }
                }
            }
        });
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Typing is reported on every edit, true only for non-empty text other than a
                // single space, once there is a chatInterface.
                boolean hasText = s.length() > 0;
                boolean notBlank = !etMessage.getText().toString().equalsIgnoreCase(" ");
                if (chatInterface != null)
                    chatInterface.isTyping(hasText && notBlank);

            }
        });
    }


}
