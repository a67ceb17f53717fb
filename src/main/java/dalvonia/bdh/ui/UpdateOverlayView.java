package dalvonia.bdh.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.IllegalFormatException;

import dalvonia.bdh.bean.UpdateInfo;
import dalvonia.bdh.util.ReflectUtils;
import dalvonia.bdh.util.WindowHooks;

public class UpdateOverlayView extends RelativeLayout implements WindowHooks.ProgressListener {
    public UpdateOverlayView(Context context) {
        super(context);
        this.setBackgroundColor(Color.parseColor("#88000000"));
        this.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * Rounds to the nearest pixel: 30 dp at density 2.75 gives 82.5 + 0.5, truncated to 83.
     */
    public static int dpToPx(Context context, float dp)  {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Builds the full view tree from updateInfo, so updateInfo must already be set; setUpdateInfo
     * clears the old children before calling this.
     */
    private void buildLayout() {
        int widthPixels = this.getContext().getResources().getDisplayMetrics().widthPixels;
        int heightPixels = this.getContext().getResources().getDisplayMetrics().heightPixels;
        LinearLayout root;
        root = new LinearLayout(this.getContext());
        root.setId(root.hashCode());
        root.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rootParams;
        rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        rootParams.leftMargin = widthPixels > heightPixels ? widthPixels / 4 : dpToPx(this.getContext(), 30.0F);
        rootParams.rightMargin = rootParams.leftMargin;
        rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(root, rootParams);

        LinearLayout panel;
        panel = new LinearLayout(this.getContext());
        panel.setId(panel.hashCode());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.parseColor("#686a62"));
        panel.setPadding(0, dpToPx(this.getContext(), 5.0F), 0, dpToPx(this.getContext(), 20.0F));

        root.addView(panel, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        ));
        this.titleView  = new TextView(this.getContext());
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        this.titleView.setText("更新游戏");
        this.titleView.setBackgroundColor(Color.parseColor("#4c4e48"));
        this.titleView.setPadding(dpToPx(this.getContext(), 13.0F), dpToPx(this.getContext(), 8.0F), dpToPx(this.getContext(), 13.0F), dpToPx(this.getContext(), 8.0F));

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        panel.addView(this.titleView, titleParams);

        this.descriptionView = new TextView(this.getContext());
        this.descriptionView.setTextColor(Color.WHITE);
        this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        this.descriptionView.setLineSpacing(dpToPx(this.getContext(), 6.0F), 1.0F);
        this.descriptionView.setText(this.updateInfo.getDescription());
        this.descriptionView.setPadding(dpToPx(this.getContext(), 13.0F), dpToPx(this.getContext(), 20.0F), dpToPx(this.getContext(), 13.0F), 0);

        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        panel.addView(this.descriptionView, descriptionParams);
        this.progressBar = new ProgressBar(this.getContext());

        // Clears the framework's internal indeterminate-only flag by reflection, since a
        // ProgressBar built from code defaults to indeterminate and setIndeterminate(false) alone
        // would not take effect.
        ReflectUtils.setField(this.progressBar, "mOnlyIndeterminate", false);
        this.progressBar.setIndeterminate(false);

        this.progressBar.setMinimumHeight(dpToPx(this.getContext(), 8.0F));
        this.progressBar.setMax(100);
        this.progressBar.setProgress(50);
        GradientDrawable progressBackground;
        progressBackground = new GradientDrawable();
        progressBackground.setColor(Color.parseColor("#11534f"));
        GradientDrawable progressFill;
        progressFill = new GradientDrawable();
        progressFill.setColor(Color.parseColor("#24d3d0"));
        Drawable[] progressLayers = new Drawable[2];
        progressLayers[0] = progressBackground;
        // The fill layer is revealed from the left edge as the level grows.
        progressLayers[1] = new ClipDrawable(progressFill, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable progressDrawable;
        progressDrawable = new LayerDrawable(progressLayers);
        progressDrawable.setId(0, android.R.id.background);
        progressDrawable.setId(1, android.R.id.progress);
        this.progressBar.setProgressDrawable(progressDrawable);
        // Hidden until the first progress report; the value of 50 out of 100 is never seen before
        // onProgress replaces both.
        this.progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams;
        progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(this.getContext(), 12.0F));
        progressParams.topMargin = dpToPx(this.getContext(), 20.0F);
        progressParams.leftMargin = dpToPx(this.getContext(), 13.0F);
        progressParams.rightMargin = dpToPx(this.getContext(), 13.0F);

        panel.addView(this.progressBar, progressParams);
        this.buttonBar = new LinearLayout(this.getContext());
        this.buttonBar.setId(this.buttonBar.hashCode());
        this.buttonBar.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams buttonBarParams;
        buttonBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonBarParams.topMargin = dpToPx(this.getContext(), 8.0F);
        root.addView(this.buttonBar, buttonBarParams);
        ShapeDrawable buttonFill;
        buttonFill = new ShapeDrawable();
        buttonFill.getPaint().setColor(Color.parseColor("#083f3e"));
        buttonFill.getPaint().setStyle(Style.FILL);
        ShapeDrawable buttonStroke;
        buttonStroke = new ShapeDrawable();
        buttonStroke.getPaint().setColor(Color.parseColor("#24d3d0"));
        buttonStroke.getPaint().setStyle(Style.STROKE);
        Drawable[] buttonLayers = new Drawable[2];
        buttonLayers[0] = buttonFill;
        buttonLayers[1] = buttonStroke;
        LayerDrawable buttonBackground = new LayerDrawable(buttonLayers);
        // One LayoutParams object serves both buttons, so the left margin set before the second
        // button is added also changes the first one's params.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(dpToPx(this.getContext(), 120F), dpToPx(this.getContext(), 40F));
        TextView cancelButton;
        cancelButton = new TextView(this.getContext());
        cancelButton.setTextColor(Color.parseColor("#24d3d0"));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelButton.setText("取消");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackgroundDrawable(buttonBackground);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UpdateOverlayView.this.close();
            }
        });
        this.buttonBar.addView(cancelButton, buttonParams);
        TextView updateButton;
        updateButton = new TextView(this.getContext());
        updateButton.setTextColor(Color.parseColor("#24d3d0"));
        updateButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        updateButton.setText("更新");
        updateButton.setGravity(Gravity.CENTER);
        // Both buttons share one background drawable instance, so a state change on one can show
        // on the other.
        updateButton.setBackgroundDrawable(buttonBackground);
        buttonParams.leftMargin = dpToPx(this.getContext(), 5.0F);
        this.buttonBar.addView(updateButton, buttonParams);
        updateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A direct URL is opened in a browser only when no market package is set and the
                // URL is non-empty; every other case goes through WindowHooks.openLink with the
                // download link.
                if (TextUtils.isEmpty(UpdateOverlayView.this.updateInfo.getMarketPackage()) && !TextUtils.isEmpty(UpdateOverlayView.this.updateInfo.getUrl())) {
                    try {
                        Intent intent;
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // A new task, needed if the view's context is not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(UpdateOverlayView.this.updateInfo.getUrl().trim()));
                        UpdateOverlayView.this.getContext().startActivity(intent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    WindowHooks.openLink(UpdateOverlayView.this.getContext(), UpdateOverlayView.this.updateInfo.getDownloadLink());
                }
            }
        });
    }

    /**
     * Closes only when the view sits in an activity; in any other context the button does nothing.
     */
    private void close() {
        Context context = this.getContext();
        if (context instanceof Activity) {
            ((Activity)context).finish();
        }

    }
    private UpdateInfo updateInfo;
    private LinearLayout buttonBar;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView descriptionView;
    /**
     * Called from the download side, possibly off the UI thread, so all view changes are posted.
     * Sizes are cast to int, so files past 2 GB overflow the bar's range.
     */
    public void onProgress(long total, long downloaded) {
        this.post(new Runnable() {
            public void run() {
                if (UpdateOverlayView.this.progressBar != null) {
                    UpdateOverlayView.this.progressBar.setVisibility(View.VISIBLE);
                    UpdateOverlayView.this.progressBar.setMax((int)total);
                    UpdateOverlayView.this.progressBar.setProgress((int)downloaded);
                }

                if (UpdateOverlayView.this.buttonBar != null) {
                    UpdateOverlayView.this.buttonBar.setVisibility(View.GONE);
                }

                if (UpdateOverlayView.this.titleView != null) {
                    UpdateOverlayView.this.titleView.setText("下载中...请勿退出当前页面");
                }

                if (UpdateOverlayView.this.descriptionView != null) {
                    // The notice is used as a format string with the version as its only argument;
                    // a notice that is no valid format (a plain percent sign) is shown as it is.
                    String notice = !TextUtils.isEmpty(UpdateOverlayView.this.updateInfo.getNotice()) ? UpdateOverlayView.this.updateInfo.getNotice() : "Tips：安装APP后，搜索需要更新的游戏名，点击详情页中的【更新】按钮，即可更新到最新版本。";
                    try {
                        notice = String.format(notice, UpdateOverlayView.this.updateInfo.getVersion());
                    } catch (IllegalFormatException e) {
                    }
                    UpdateOverlayView.this.descriptionView.setText(notice);
                }

            }
        });
    }

    public void onError(String message) {
    }

    /**
     * May be called again to rebuild the whole layout for new info.
     */
    public void setUpdateInfo(UpdateInfo info) {
        this.updateInfo = info;
        this.removeAllViews();
        this.buildLayout();
    }

    private boolean finished;

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Only sets a flag; the activity checks it on its next resume and closes then.
     */
    public void onDone(String path) {
        this.finished = true;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attachment so progress callbacks reach only a view that is on
        // screen, and detaching removes it so a closed view is not kept.
        WindowHooks.register(this);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WindowHooks.unregister(this);
    }
}
