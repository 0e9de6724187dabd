/*
 * Holder contract for DialogPlus content, declared under this package's own method names. Its
 * default methods route each library Holder call to the matching local method, so an implementing
 * class writes each method once.
 */
package dialogplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.dialogplus.Holder;

public interface DialogViewHolder extends Holder {

    void addFooterView(View v);

    void addHeaderView(View v);

    void setBackgroundResource2(int resId);

    /**
     * Builds the dialog content; Holder.getView(inflater, parent) arrives here.
     */
    View createView(LayoutInflater inflater, ViewGroup parent);

    void setOnKeyListener(View.OnKeyListener listener);

    View getView();

    // The library's Holder names for the methods above.
    @Override
    default void addHeader(View v) {
        addHeaderView(v);
    }

    @Override
    default void addFooter(View v) {
        addFooterView(v);
    }

    @Override
    default void setBackgroundResource(int resId) {
        setBackgroundResource2(resId);
    }

    @Override
    default View getView(LayoutInflater inflater, ViewGroup parent) {
        return createView(inflater, parent);
    }

    @Override
    default View getInflatedView() {
        return getView();
    }
}
