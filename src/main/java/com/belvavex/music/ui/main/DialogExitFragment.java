/*
 * Shows an exit confirmation dialog with a medium banner, an exit button that finishes the host
 * activity, and a second button that closes the dialog. The second button opens the feedback
 * dialog unless the "apprater" flag dontShowRateExitAgain is set. onCreateView inflates and binds
 * the views, and onViewCreated attaches the banner and picks the second button's label from that
 * same flag. onResume sizes the window to its content and centres it, and onDestroyView releases
 * the bindings. A checkbox stores its state under its own key through SharedPreference.
 */
package com.belvavex.music.ui.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belvavex.music.utils.AdBannerBuilder;
import com.belvavex.music.utils.AdSlots;
import com.belvavex.music.utils.AppRater;
import com.belvavex.musicplayer.R;
import com.utility.SharedPreference;

public class DialogExitFragment extends DialogFragment {

    private Unbinder unbinder;

    public DialogExitFragment() {
    }

    /**
     * The argument bundle is empty, and no method in this class reads arguments.
     */
    public static DialogExitFragment newInstance() {
        Bundle args = new Bundle();
        DialogExitFragment fragment = new DialogExitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.ll_ads_container_exit)
    RelativeLayout llAdsContainerExit;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bakaza_dialog_exit_app, container, false);
        // The title feature has to be requested before the dialog gets its content view, so it is
        // done here while the view is being built.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The Unbinder is kept so onDestroyView() can release the bound views. Binding must happen
        // before onViewCreated reads tvCancel.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadBannerAd();

        // The label follows the same flag that onCancel checks. When the flag is set the button
        // only closes the dialog, so it reads "No". Otherwise the button leads to the rating
        // prompt.
        SharedPreferences prefs = getContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        boolean dontShowRateAgain = prefs.getBoolean("dontShowRateExitAgain", false);
        if (dontShowRateAgain) {
            tvCancel.setText("No");
        } else {
            tvCancel.setText("Rate Us");
        }
    }

    private void loadBannerAd() {
        // The shared slot is created on the first open only. Every open attaches it here.
        if (AdSlots.quaternaryAdSlot == null) {
            //Banner Medium
            AdSlots.quaternaryAdSlot = new AdBannerBuilder(getActivity())
                    .createBanner(null, getString(R.string.banner_medium_id_exit_dialog),
                            getString(R.string.banner_medium_id_exit_dialog_retry_1));
        }
        AdSlots.quaternaryAdSlot.addToContainer(llAdsContainerExit);
    }

    @OnClick(R.id.tv_exit)
    void onExitApp() {
        // A detached fragment has no activity, and in that case the click does nothing, not even
        // dismissing the dialog.
        if (getActivity() != null) {
            getActivity().finish();
            getDialog().dismiss();
        }
    }

    @OnClick(R.id.tv_cancel)
    void onCancel() {
        getDialog().dismiss();
        SharedPreferences prefs = getContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // The editor is created here and handed to AppRater.showFeedbackDialog, and this method
        // writes nothing to it itself.
        SharedPreferences.Editor editor = prefs.edit();
        boolean dontShowRateAgain = prefs.getBoolean("dontShowRateExitAgain", false);
        if (dontShowRateAgain) {
            //Nothing more to show
        } else {
            AppRater.showFeedbackDialog(getContext(), editor);
        }
    }

    @OnCheckedChanged(R.id.cb_never_show_again)
    void onCheckedChanged(boolean isChecked) {
        // Runs on every toggle, checked or unchecked, and stores the new state under
        // .EXIT_APP_PREF.
        SharedPreference.setBoolean(getContext(), ".EXIT_APP_PREF", isChecked);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current attributes are copied first so that only width, height and gravity change.
        // Because this is done in onResume, it is applied again each time the dialog returns to
        // the foreground.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears the bound fields and the listeners. A second call throws
        // IllegalStateException, so it must run exactly once per onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
