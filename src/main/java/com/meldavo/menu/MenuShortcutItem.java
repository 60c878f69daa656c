/*
 * Holds one menu shortcut's identifiers and image file names, and turns the normal image's file
 * name into a drawable by looking up the matching field of R.drawable through reflection and
 * decoding that resource into a bitmap.
 */
package com.meldavo.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.meldavo.R;
import com.meldavo.utils.Utils;

public class MenuShortcutItem
{
    private String uuid;
    private String title;
    private String location;
    private String style;

    private String normalImageFile;
    private String highlightedImageFile;

    public MenuShortcutItem(String uuid, String title, String location, String style, String normalImageFile, String highlightedImageFile)
    {
        this.uuid = uuid;
        this.title = title;
        this.location = location;
        this.style = style;
        this.normalImageFile = normalImageFile;
        this.highlightedImageFile = highlightedImageFile;
    }

    public String getUuid()
    {
        return uuid;
    }

    public String getTitle()
    {
        return title;
    }

    public String getLocation()
    {
        return location;
    }

    public String getStyle()
    {
        return style;
    }

    public String getNormalImageFile()
    {
        return normalImageFile;
    }

    public String getHighlightedImageFile()
    {
        return highlightedImageFile;
    }

    public Drawable getShortcutNormalDrawable(Context ctx)
    {
        String image_normal = getNormalImageFile();
        int image_norm = 0;

        StateListDrawable sld = new StateListDrawable();

        try
        {
            // The ".png" suffix is stripped so the name matches a drawable field, and the field's
            // static int is read as the resource id; a null file name or a missing field throws,
            // is caught below, and leaves image_norm at 0.
            image_norm = R.drawable.class.getField(image_normal.replace(".png", "")).getInt(null);
            sld.addState(new int[]{-android.R.attr.state_window_focused}, ctx.getResources().getDrawable(image_norm));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The returned drawable is built from the decoded bitmap of image_norm, which is 0
        // whenever the reflective lookup failed.
        Drawable d = new BitmapDrawable(ctx.getResources(), Utils.getDecodedBitmapFromResources(ctx, image_norm));

        return d;
    }
}
