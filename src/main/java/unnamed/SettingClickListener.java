package unnamed;

import android.view.View;

/**
 * A row listener of the modem offline log settings screen: hands the click to the screen's
 * onClick, which tells the rows apart by view id.
 */
public class SettingClickListener implements View.OnClickListener {
    private final View.OnClickListener screen;

    public SettingClickListener(View.OnClickListener screen, int row) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        screen.onClick(view);
    }
}
