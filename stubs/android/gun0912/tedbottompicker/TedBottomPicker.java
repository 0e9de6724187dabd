// Working replacement for TedBottomPicker 2.0.1 (gun0912.ted:tedbottompicker, not served here): picks one image.
package gun0912.tedbottompicker;

import androidx.fragment.app.FragmentActivity;

public class TedBottomPicker {

    public static TedBottomSheetDialogFragment.Builder with(FragmentActivity fragmentActivity) {
        return new TedBottomSheetDialogFragment.Builder(fragmentActivity);
    }
}
