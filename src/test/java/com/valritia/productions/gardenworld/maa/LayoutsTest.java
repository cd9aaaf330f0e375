/*
 * Inflates a few layouts in Robolectric and checks each looked-up id against a class. assertView
 * uses isInstance, so subclasses pass, while a missing view (null) or a view of another class
 * fails.
 */
package com.valritia.productions.gardenworld.maa;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A sample of the layouts, one of each kind, holds the views their code looks up, of the classes it casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * An application context with no activity theme; the dialog test supplies its own style.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static void assertView(View root, int id, Class<?> type) {
        View view = root.findViewById(id);
        // The failure message is the id's resource entry name, so a failing check names the id.
        assertTrue(root.getResources().getResourceEntryName(id), type.isInstance(view));
    }

    @Test
    public void loginScreenLayout() {
        // A null parent means the root's layout parameters are ignored; only the view tree is
        // checked.
        View root = LayoutInflater.from(context).inflate(R.layout.activity_login, null);
        assertView(root, R.id.loginaccount, EditText.class);
        assertView(root, R.id.loginpassword, EditText.class);
        assertView(root, R.id.isrember, CheckBox.class);
        assertView(root, R.id.login, Button.class);
        assertView(root, R.id.register, TextView.class);
        assertView(root, R.id.find_password, TextView.class);
        assertView(root, R.id.ivMore, ImageView.class);
    }

    @Test
    public void classCircleListItemLayout() {
        View root = LayoutInflater.from(context).inflate(R.layout.activity_friend_circle_listview_item, null);
        // These custom widgets have to inflate from XML, which goes through their constructor that
        // takes an AttributeSet.
        assertView(root, R.id.gvMuchimg, UnSlideGridView.class);
        assertView(root, R.id.lsComments, UnSlideListView.class);
        assertView(root, R.id.imgHead, ImageView.class);
        assertView(root, R.id.tvContent, TextView.class);
        assertView(root, R.id.layAgree, LinearLayout.class);
    }

    @Test
    public void updateDialogLayout() {
        // The dialog is built with the app's dialog style, and ids are searched from the decor
        // view because setContentView places the layout inside the window.
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.item_dialog_notitlte_2);
        View root = dialog.getWindow().getDecorView();
        assertView(root, R.id.progressBar1, ProgressBar.class);
        assertView(root, R.id.tvWarn, TextView.class);
        assertView(root, R.id.layBtn, LinearLayout.class);
        assertView(root, R.id.btnConfirm, Button.class);
        assertView(root, R.id.btnCancel, Button.class);
    }
}
