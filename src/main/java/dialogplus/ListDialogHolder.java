/*
 * Dialog holder that shows an adapter-backed ListView inside the dialog_list layout. Setters only
 * store the adapter, background and key listener, and createView applies them, so they must be set
 * before it runs. Header and footer views are added to the ListView itself, so they too need
 * createView first. Row clicks are turned into adapter positions and handed to the
 * OnHolderListener.
 */
package dialogplus;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.orhanobut.dialogplus.OnHolderListener;

public class ListDialogHolder implements DialogListHolder,AdapterView.OnItemClickListener{
	public OnHolderListener itemClickListener;
	public BaseAdapter adapter;
	public ListView listView;
	public int backgroundRes;
	public View.OnKeyListener keyListener;
	public View headerView;

	@Override
	public void addFooterView(View v) {
		if (v==null)
			return;
		listView.addFooterView(v);
	}

	@Override
	public void addHeaderView(View v) {
		if (v==null)
			return;
		listView.addHeaderView(v);
		// Kept so onItemClick knows the first row belongs to the header; a later call replaces the
		// view stored here.
		headerView=v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (itemClickListener==null)
			return;
		// The item is read with the raw position, before any header adjustment, because
		// getItemAtPosition counts header rows.
		Object object=parent.getItemAtPosition(position);
		// the header view takes the first row of the list
		if (headerView!=null) {
			// With a header, a click on the first data row arrives as 1 and is passed on as 0.
			position--;
		}
		// The dialog's listener passes the row on to its own item click listener.
		itemClickListener.onItemClick(object, view, position);
	}

	@Override
	public void setBackgroundResource2(int resId) {
		this.backgroundRes=resId;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup parent) {
		View  view =inflater.inflate(LayoutRes.dialog_list, parent, false);
		View outmostContainer=view.findViewById(IdRes.dialogplus_outmost_container);
		outmostContainer.setBackgroundResource(backgroundRes);
		listView = (ListView)view.findViewById(IdRes.dialogplus_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// If no key listener is set, any key event on the list throws
				// NullPointerException.
				if (keyListener!=null)
					return keyListener.onKey(view,keyCode,keyEvent);
				else
					throw new NullPointerException("keyListener should not be null");
			}
		});
		return view;
	}

	@Override
	public void setOnKeyListener(View.OnKeyListener listener) {
		this.keyListener=listener;
	}

	@Override
	public View getView() {
		return listView;
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void setOnItemClickListener(OnHolderListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public View getHeader() {
		return headerView;
	}

	@Override
	public View getFooter() {
		// Footers are added to the ListView but not tracked, so none is returned.
		return null;
	}


}
