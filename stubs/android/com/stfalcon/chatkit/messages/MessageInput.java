// Stand-in for ChatKit 0.3.3 (com.stfalcon.chatkit), which no registry serves: the message input bar (text field, send
// button, attachment button). Send hands the text to the InputListener and clears the field when it accepts it; the
// attachment button shows once an AttachmentsListener is set (ChatKit reads that from a layout attribute).
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.talroren.liveshai.R;

public class MessageInput extends RelativeLayout implements View.OnClickListener, TextWatcher {

    protected EditText messageInput;
    protected ImageButton messageSendButton;
    protected ImageButton attachmentButton;

    private CharSequence input = "";
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private TypingListener typingListener;
    private boolean isTyping;
    private final Runnable stopTyping = () -> {
        if (isTyping) {
            isTyping = false;
            if (typingListener != null) {
                typingListener.onStopTyping();
            }
        }
    };

    public MessageInput(Context context) {
        super(context);
        init(context);
    }

    /**
     * The attributes reach RelativeLayout only. ChatKit's MessageInput also reads its own style
     * attributes from them, such as the hint and the button colours and icons.
     */
    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_message_input, this);
        messageInput = findViewById(R.id.messageInput);
        messageSendButton = findViewById(R.id.messageSendButton);
        attachmentButton = findViewById(R.id.attachmentButton);
        messageSendButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
        messageInput.addTextChangedListener(this);
        messageSendButton.setEnabled(false);
        attachmentButton.setVisibility(GONE);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
        attachmentButton.setVisibility(attachmentsListener != null ? VISIBLE : GONE);
    }

    public void setTypingListener(TypingListener typingListener) {
        this.typingListener = typingListener;
    }

    @Override
    public void onClick(View view) {
        if (view == messageSendButton) {
            if (inputListener != null && inputListener.onSubmit(input)) {
                messageInput.setText("");
            }
            removeCallbacks(stopTyping);
            post(stopTyping);
        } else if (view == attachmentButton && attachmentsListener != null) {
            attachmentsListener.onAddAttachments();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        input = s;
        messageSendButton.setEnabled(s.length() > 0);
        if (s.length() > 0) {
            if (!isTyping) {
                isTyping = true;
                if (typingListener != null) {
                    typingListener.onStartTyping();
                }
            }
            removeCallbacks(stopTyping);
            // The 1500 ms is fixed in this stub. ChatKit takes this delay from a layout attribute,
            // with 1500 ms as its default.
            postDelayed(stopTyping, 1500);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface TypingListener {
        void onStartTyping();

        void onStopTyping();
    }
}
