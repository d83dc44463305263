/*
 * Shows one of two caller-supplied RelativeLayouts in a full-width PopupWindow whose bottom lines
 * up with an anchor view's bottom. Once MainApplication.isInitialized is set, the popup is raised
 * further by MainApplication.actionBarHeight. The constructor reads the screen size and configures
 * the popup once. Each show call picks a layout by which screen half holds the anchor's top,
 * measures it, and redisplays the popup at x from computeX and y from computeY. Callers can close
 * it with dismiss, and a touch outside also closes it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.media.net.ktheme.MainApplication;

/*
    * A window that anchors to a view.
    */
@SuppressWarnings("deprecation")
public class OffsetPopup {
    private WindowManager windowManager;
    private int screenWidth;
    /**
     * Both dimensions are read once in the constructor and never refreshed, so show uses them
     * after any display change.
     */
    private int screenHeight;

    private Context context;
    private PopupWindow popup;
    private RelativeLayout altLayout;
    private RelativeLayout layout;

    public OffsetPopup(Context context, int animStyle, RelativeLayout altLayout, RelativeLayout layout) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        this.altLayout = altLayout;
        this.layout = layout;
        initDisplaySize();
        initPopup(animStyle);
    }

    private void initDisplaySize() {
        // Display.getSize exists from API 13; earlier platforms use the deprecated getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        }
    }

    private void initPopup(int animStyle) {
        popup = new PopupWindow(this.context);
        // The window fills the parent's width, though computeX still offsets it by the content's
        // measured width.
        popup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setTouchable(true);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setAnimationStyle(animStyle); // 애니메이션 지정

        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                boolean consumed = false;
                // Only outside touches are consumed, and they dismiss the popup. Returning false
                // for all others lets the content handle them.
                if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    /**
     * Closes the popup; a later show reopens the same PopupWindow with freshly chosen content.
     */
    public void dismiss() {
        popup.dismiss();
    }

    public void show(View anchor) {
        try {
            boolean fill_up = false;
            // 위치 정보를 저장하기 위한 int 배열
            int[] location = new int[2];
            // Get location of anchor view on screen
            anchor.getLocationOnScreen(location);
            // Get rect for anchor view
            Rect anchorRect = new Rect(location[0], location[1], location[0]
                    + anchor.getWidth(), location[1] + anchor.getHeight());
            RelativeLayout content = null;
            // An anchor whose top is below the screen's middle gets layout, otherwise altLayout.
            // Example: height 1920, top 1200 > 960 picks layout.
            if (location[1] > screenHeight / 2) {
                content = layout;
                fill_up = false;
            } else {
                content = altLayout;
                fill_up = true;
            }
            // 레이아웃 체크
            if (content.getLayoutParams() == null) {
                // A detached view may have no layout params, so wrap-content ones are supplied
                // before it is measured and set as content.
                content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // 컨텐츠 크기 계산
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // 컨텐츠 크기
            int contentHeight = content.getMeasuredHeight();
            int contentWidth = content.getMeasuredWidth();
            // 앵커 위치 계산
            int x = computeX(anchor, anchorRect, contentWidth, screenWidth);
            int y = computeY(anchorRect, contentHeight, fill_up);
            // 등록할 컨텐츠 뷰
            popup.setContentView(content);
            // 기존 팝업 위도우를 닫고 준비된 새 위치에서 표시
            popup.dismiss();
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        } catch (Exception e) {
            //비정상 종료 대처
            e.printStackTrace();
        }
    }

    private int computeX(View anchor, Rect anchorRect, int contentWidth, int screenWidth) {
        int x;
        // 화면을 벗어난경우 보정해 준다
        if ((anchorRect.left + contentWidth) > screenWidth) {
            // Right-aligns the content with the anchor's right edge, never left of 0. Example:
            // screen 1080, anchor left 900 and width 100, content 300 gives x = 700.
            x = anchorRect.left - (contentWidth - anchor.getWidth());
            if (x < 0) {
                x = 0;
            }
        } else {
            if (anchor.getWidth() > contentWidth) {
                // A wider anchor centres the content: anchor centre 300 and content 200 give x =
                // 200.
                x = anchorRect.centerX() - (contentWidth / 2);
            } else {
                x = anchorRect.left;
            }
        }
        return x;
    }

    private int computeY(Rect anchorRect, int contentHeight, boolean fill_up) {
        int y;
        // When isInitialized is set, the popup is raised by actionBarHeight pixels beyond bottom
        // alignment. For example, anchor bottom 1500, height 300 and actionBarHeight 40 give 1160
        // instead of 1200. A negative actionBarHeight would lower it.
        if ( MainApplication.isInitialized ) {
            if (fill_up) {
                y = anchorRect.bottom - contentHeight - MainApplication.actionBarHeight;
            } else {
                y = anchorRect.bottom - contentHeight - MainApplication.actionBarHeight;
            }
        } else {
            // Without initialization there is no shift; both branches give bottom alignment
            // whatever fill_up is.
            if (fill_up) {
                y = anchorRect.bottom - contentHeight;
            } else {
                y = anchorRect.bottom - contentHeight;
            }
        }

        return y;
    }
}
