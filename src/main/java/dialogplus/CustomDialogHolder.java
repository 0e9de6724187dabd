/*
 * Dialog holder that shows a custom content view inside the dialog_view layout. createView
 * inflates the frame and applies the stored background. It then hosts the content, either inflated
 * from layoutId or reused from contentView, and looks up the header and footer containers. The
 * header and footer methods use those containers, so createView must run first. Key events on the
 * view container go to the listener given through setOnKeyListener.
 */
package dialogplus;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CustomDialogHolder implements DialogViewHolder{
    public View contentView;
    /**
     * -1 means no layout id; createView then reuses the contentView already set.
     */
    public int layoutId = -1;
    public int backgroundRes;
    public ViewGroup headerContainer;
    public ViewGroup footerContainer;
    public View.OnKeyListener keyListener;

    public CustomDialogHolder(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public void addFooterView(View v) {
        if (v == null) {
            return;
        }
        footerContainer.addView(v);
    }

    @Override
    public void addHeaderView(View v) {
        if (v == null) {
            return;
        }
        headerContainer.addView(v);
    }

    @Override
    public void setBackgroundResource2(int resId) {
        this.backgroundRes = resId;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(LayoutRes.dialog_view, parent, false);
        View outmostContainer = view.findViewById(IdRes.dialogplus_outmost_container);
        outmostContainer.setBackgroundResource(backgroundRes);
        ViewGroup vContainer= (ViewGroup) view.findViewById(IdRes.dialogplus_view_container);
        vContainer.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // If no key listener is set, any key event that reaches the container throws
                // NullPointerException.
                if (keyListener != null) {
                    return keyListener.onKey(view, keyCode, keyEvent);
                } else {
                    throw new NullPointerException("keyListener should not be null");
                }
            }
        });

        if(layoutId!=-1){
            contentView=inflater.inflate(layoutId, parent, false);
        }else{
            // A reused view may still sit in the parent from an earlier createView. It is detached
            // first because a view can have only one parent, and addView would throw otherwise.
            ViewGroup prevContentParent = (ViewGroup) contentView.getParent();
            if (prevContentParent!= null) {
                prevContentParent.removeView(contentView);
            }
        }

        vContainer.addView(contentView);
        headerContainer = (ViewGroup) view.findViewById(IdRes.dialogplus_header_container);
        footerContainer = (ViewGroup) view.findViewById(IdRes.dialogplus_footer_container);
        return view;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        this.keyListener = listener;
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public View getHeader() {
        return headerContainer;
    }

    @Override
    public View getFooter() {
        return footerContainer;
    }
}
