/*
 * Shows a search box as a frameless dialog along the top of the screen, with animated entry and
 * exit. When the search icon is about to be drawn, onPreDraw starts the SearchAnimator's show
 * animation, and its onShown callback opens the keyboard. The back icon, a tap outside, the Back
 * key or a non-empty submitted query all go through hideSearch, and the animator's onHidden
 * callback then clears the text and dismisses the dialog. Queries reach the caller through
 * OnSearchListener.
 */
package app.video.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import app.video.R;
import app.video.util.KeyboardUtil;

import com.fenvaro.video.ui.widget.SearchAnimator;

public class SearchDialogFragment extends DialogFragment implements View.OnClickListener, SearchAnimator.OnAnimationListener, DialogInterface.OnKeyListener, ViewTreeObserver.OnPreDrawListener {
    public static final String TAG = SearchDialogFragment.class.getSimpleName();
    private Activity activity;
    private SearchAnimator searchAnimator;
    private View rootView;
    private AppCompatImageView searchIcon;
    private AppCompatEditText searchInput;
    private OnSearchListener resultListener;

    public static SearchDialogFragment newInstance() {
        SearchDialogFragment fragment = new SearchDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSearchListener(OnSearchListener resultListener) {
        this.resultListener = resultListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);

        View outerView = rootView.findViewById(R.id.view_outside);
        AppCompatImageView backIcon = rootView.findViewById(R.id.iv_back);
        searchIcon = rootView.findViewById(R.id.iv_search);
        searchInput = rootView.findViewById(R.id.et_search);

        searchAnimator = new SearchAnimator();
        searchAnimator.setOnAnimationListener(this);

        // Key events from the dialog window are routed to onKey, which handles Back and Enter.
        getDialog().setOnKeyListener(this);

        // Waiting for the pre-draw pass starts the show animation only after the icon and root
        // view have been laid out.
        searchIcon.getViewTreeObserver().addOnPreDrawListener(this);
        outerView.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context is cast to an Activity; it is used to show and hide the keyboard and is
        // released in onDetach.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppTheme_SearchDialog);
    }

    @Override
    public void onShown() {
        // The keyboard is requested only while the fragment is still visible when the animation
        // ends.
        if (isVisible()) {
            KeyboardUtil.showKeyboard(activity, searchInput);
        }
    }

    @Override
    public void onHidden() {
        // Dismissal happens only here, after the exit animation, so hideSearch leaves the dialog
        // on screen until that animation finishes.
        searchInput.setText("");
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back || v.getId() == R.id.view_outside) {
            hideSearch();
        } else if (v.getId() == R.id.iv_search) {
            submitSearch();
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is handled on release and Enter on press. The back release is consumed; other
        // events are left unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            hideSearch();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            submitSearch();
        }
        return false;
    }

    @Override
    public boolean onPreDraw() {
        // Removing the listener first means the show animation starts on the first draw only;
        // returning true lets that frame draw.
        searchIcon.getViewTreeObserver().removeOnPreDrawListener(this);
        searchAnimator.show(searchIcon, rootView);
        return true;
    }

    private void submitSearch() {
        String word = searchInput.getText().toString();
        // Empty input keeps the dialog open and calls nothing; with no listener set, a non-empty
        // query still hides the search.
        if (!TextUtils.isEmpty(word)) {
            if (resultListener != null) {
                resultListener.onSearch(word);
            }
            hideSearch();
        }
    }

    private void hideSearch() {
        KeyboardUtil.hideKeyboard(activity, searchInput);
        searchAnimator.hide(searchIcon, rootView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Width is 98% of the screen width, truncated: 1080 px gives 1058 px, and the height
            // fills the screen.
            int width = (int) (0.98d * (metrics.widthPixels));
            dialogWindow.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
            dialogWindow.setGravity(Gravity.TOP);
            dialogWindow.setWindowAnimations(R.style.AppTheme_SearchDialog_Animation);
        }
    }

    public interface OnSearchListener {
        void onSearch(String word);
    }
}
