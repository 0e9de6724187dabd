package dialogplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a dialog's content view; header and footer views can only be added after createView.
 */
public interface DialogViewHolder {

    void addFooterView(View v);

    void addHeaderView(View v);

    void setBackgroundResource2(int resId);

    View createView(LayoutInflater inflater, ViewGroup parent);

    void setOnKeyListener(View.OnKeyListener listener);

    View getView();
}
