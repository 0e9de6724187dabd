// Working replacement for TedBottomPicker 2.0.1 (gun0912.ted:tedbottompicker, not served here): instead of its bottom
// sheet of gallery thumbnails, a view-less fragment opens the system's image chooser and hands the picked image's
// Uri to the listener.
package gun0912.tedbottompicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class TedBottomSheetDialogFragment extends Fragment {

    static final int REQUEST_PICK = 1;

    OnImageSelectedListener onImageSelectedListener;

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && onImageSelectedListener != null) {
                onImageSelectedListener.onImageSelected(data.getData());
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public static class Builder {
        final FragmentActivity fragmentActivity;

        Builder(FragmentActivity fragmentActivity) {
            this.fragmentActivity = fragmentActivity;
        }

        public void show(OnImageSelectedListener onImageSelectedListener) {
            TedBottomSheetDialogFragment fragment = new TedBottomSheetDialogFragment();
            fragment.onImageSelectedListener = onImageSelectedListener;
            fragmentActivity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, TedBottomSheetDialogFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }
}
