/*
 * Builds its whole view tree in code at onCreate, with no layout resource. The text and icon lists
 * are copied when the dialog is built, and the text list alone sets how many items there are. Two
 * listener interfaces report back to the caller, and either can be set or replaced at any time
 * before the tap. Cancelling goes through the platform's OnCancelListener, so the cancel button
 * and the back key end in the same callback.
 */
package com.ralbelio.gshare.share_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Share platform chooser shown at the bottom of the screen: one item (icon over text) per
 * platform, then a save and a cancel button. Tapping item i dismisses the dialog and calls
 * OnClickListener.OnClick(view, i); cancel (button or back key) calls
 * GShareDialogCancelListener.onClickCancel(); save calls GShareDialogCancelListener.saveFile().
 */
public class GShareDialog extends Dialog
{
    /**
     * Called with the tapped item's view and its position in the lists given to the dialog.
     */
    public interface OnClickListener
    {
        /**
         * ID is the item's index into both lists given to the constructor, counted from 0.
         */
        void OnClick(View view, int ID);
    }

    /**
     * saveFile leaves the dialog open, while onClickCancel runs after the dialog has been
     * cancelled; neither is called when an item is tapped.
     */
    public interface GShareDialogCancelListener
    {
        void onClickCancel();

        void saveFile();
    }

    /**
     * Copies of the caller's lists, so later changes to those lists do not show; passing null to
     * the constructor throws a NullPointerException here.
     */
    private final List<String> m_listTexts;
    /**
     * May be shorter than the text list or hold null or 0 entries; such items get an empty icon.
     */
    private final List<Integer> m_listIcons;
    private OnClickListener m_onClickListener = null;
    private GShareDialogCancelListener m_cancelListener = null;

    public GShareDialog(Activity activity, List<String> listTexts, List<Integer> listIcons)
    {
        super(activity);
        m_listTexts = new ArrayList<String>(listTexts);
        m_listIcons = new ArrayList<Integer>(listIcons);
        // The listener field is read only when the cancel happens, so SetDialogCancelListener may
        // be called after construction.
        setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (m_cancelListener != null)
                {
                    m_cancelListener.onClickCancel();
                }
            }
        });
    }

    public void setOnClickListener(OnClickListener onClickListener)
    {
        m_onClickListener = onClickListener;
    }

    public void SetDialogCancelListener(GShareDialogCancelListener cancelListener)
    {
        m_cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(12), dp(12), dp(12), dp(12));

        TextView title = new TextView(getContext());
        title.setText("分享到");
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        LinearLayout items = new LinearLayout(getContext());
        items.setOrientation(LinearLayout.HORIZONTAL);
        // With 3 texts and 2 icons this makes 3 items, the last with no image.
        for (int i = 0; i < m_listTexts.size(); i++)
        {
            items.addView(createItem(i));
        }
        // Lets a long row of platforms scroll sideways instead of being squeezed.
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.addView(items);
        root.addView(scroll);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button save = new Button(getContext());
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_cancelListener != null)
                {
                    m_cancelListener.saveFile();
                }
            }
        });
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // cancel() reaches the OnCancelListener, which tells the cancel listener.
                cancel();
            }
        });
        // Zero width with weight 1 for both buttons splits the row into two equal halves.
        buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
        // Set after setContentView so the dialog sits at the bottom edge and fills the screen
        // width.
        Window window = getWindow();
        if (window != null)
        {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View createItem(final int nIndex)
    {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(dp(8), dp(8), dp(8), dp(8));

        ImageView icon = new ImageView(getContext());
        // For icons [a, 0], item 1 skips this and keeps a blank 48dp space, so all items stay the
        // same height.
        if (nIndex < m_listIcons.size() && m_listIcons.get(nIndex) != null && m_listIcons.get(nIndex) != 0)
        {
            icon.setImageResource(m_listIcons.get(nIndex));
        }
        item.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));

        TextView text = new TextView(getContext());
        text.setText(m_listTexts.get(nIndex));
        text.setGravity(Gravity.CENTER);
        item.addView(text);

        item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // dismiss does not fire the OnCancelListener, so a tap on an item never reaches
                // onClickCancel.
                dismiss();
                if (m_onClickListener != null)
                {
                    m_onClickListener.OnClick(v, nIndex);
                }
            }
        });
        return item;
    }

    /**
     * Converts dp to pixels for the current screen and cuts off the fraction; at density 1.5,
     * dp(12) is 18 pixels.
     */
    private int dp(int nValue)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nValue, getContext().getResources().getDisplayMetrics());
    }
}
