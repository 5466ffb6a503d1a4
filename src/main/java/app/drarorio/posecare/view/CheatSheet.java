/*
 * Attaches long-click listeners that show a short toast near the pressed view, with text taken
 * from its content description, a string resource or a fixed text. Every setup variant routes to
 * showCheatSheet, which places the toast above or below the view.
 */
package app.drarorio.posecare.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 *
 *  The CheatSheet show the short description when user long press the view with contentDescription.
 */

public class CheatSheet {

    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    public static void setup(final View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The description is read at press time, so later changes to it are picked up.
                return showCheatSheet(v, v.getContentDescription());
            }
        });
    }

    public static void setup(final View view, final int textResId) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showCheatSheet(v, v.getContext().getString(textResId));
            }
        });
    }

    public static void setup(final View view, final CharSequence text) {

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showCheatSheet(v, text);
            }
        });
    }


    public static void remove(View view) {
        // Clears any long-click listener on the view, not only one set here.
        view.setOnLongClickListener(null);
    }

    private static boolean showCheatSheet(View view, CharSequence text) {

        // Returning false leaves the long click unconsumed, so empty text shows no toast.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        int[] screenPos = new int[2];
        final Rect displayFrame = new Rect();
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();

        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        final int viewCenterX = screenPos[0] + viewWidth / 2;

        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        final int estimatedToastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context.getResources().getDisplayMetrics().density);
        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);

        // At density 2 the estimate is 96 px, so a view whose top is at y=50 is too close to the
        // screen top and the toast goes below it.
        boolean showBelow = screenPos[1] < estimatedToastHeight;

        if (showBelow) {
            // The x offset shifts the toast from the horizontal screen centre to the view's
            // centre; y is measured from the top of the visible display frame.
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top + viewHeight);
        } else {
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2, screenPos[1] - displayFrame.top - estimatedToastHeight);
        }
        cheatSheet.show();
        return true;
    }

}
