/*
 * Shows one of two caller-supplied RelativeLayouts in a PopupWindow placed next to an anchor view.
 * The constructor reads the screen size and sets up the popup once. Each show call then picks a
 * layout by which half of the screen holds the anchor's top, measures that layout, takes x from
 * computeX and y from computeY, and redisplays the popup at those screen coordinates. An anchor in
 * the lower half gets altLayout, whose bottom lines up with the anchor's bottom. Otherwise it gets
 * layout, which starts just below the anchor.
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

/*
    * A window that anchors to a view.
    */
@SuppressWarnings("deprecation")
public class AnchorPopup {
    private WindowManager windowManager;
    /**
     * Screen size is read once in the constructor, so show keeps using it after any later display
     * change.
     */
    private int screenWidth;
    private int screenHeight;
    private Context context;
    private PopupWindow popup;
    private RelativeLayout altLayout;
    private RelativeLayout layout;

    public AnchorPopup(Context context, int animStyle, RelativeLayout altLayout, RelativeLayout layout) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
        this.altLayout = altLayout;
        this.layout = layout;
        initDisplaySize();
        initPopup(animStyle);
    }

    private void initDisplaySize() {
        // Display.getSize exists from API 13; older platforms fall back to the deprecated getWidth
        // and getHeight.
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
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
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
                // Only touches outside the popup are consumed, and they dismiss it. Returning
                // false for every other event lets the content views handle it.
                if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popup.dismiss();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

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
            // Example: on a screen 1920 pixels high, an anchor whose top is at 1200 exceeds 960,
            // so it gets altLayout ending at the anchor's bottom. One at 400 gets layout below it.
            if (location[1] > screenHeight / 2) {
                // 위쪽에 팝업 내용 표시
                content = altLayout;
                fill_up = false;
            } else {
                //팝업 내용 아래 표시
                content = layout;
                fill_up = true;
            }

            if (content.getLayoutParams() == null) {
                content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Passing the UNSPECIFIED mode with size 0 lets the content report its own preferred
            // size, which computeX and computeY need.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // 컨텐츠 크기 계산
            int contentHeight = content.getMeasuredHeight();
            int contentWidth = content.getMeasuredWidth();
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
            // Right-aligns the content with the anchor's right edge, clamped at 0. Example: screen
            // 1080, anchor left 900 and width 100, content 300 gives 900 + 300 > 1080, so x = 900
            // - 200 = 700.
            x = anchorRect.left - (contentWidth - anchor.getWidth());
            if (x < 0) {
                x = 0;
            }
        } else {
            if (anchor.getWidth() > contentWidth) {
                // A wider anchor centres the content: anchor left 100 and width 400 (centre 300)
                // with content 200 give x = 200.
                x = anchorRect.centerX() - (contentWidth / 2);
            } else {
                x = anchorRect.left;
            }
        }
        return x;
    }

    private int computeY(Rect anchorRect, int contentHeight, boolean fill_up) {
        int y;
        if (fill_up) {
            // The popup starts at the anchor's bottom edge and extends downward. In the other case
            // its bottom edge meets the anchor's bottom.
            y = anchorRect.bottom;
        } else {
            y = anchorRect.bottom - contentHeight;
        }
        return y;
    }
}
