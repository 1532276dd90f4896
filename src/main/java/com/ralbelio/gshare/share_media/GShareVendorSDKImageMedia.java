/*
 * Carries the bitmap, title and description of an image share to a vendor SDK; each field starts
 * null and the accessors store and return values unchecked, so whoever builds the share fills in
 * what the platform needs.
 */
package com.ralbelio.gshare.share_media;

import android.graphics.Bitmap;

/**
 * Image share for the vendor SDKs: the image bitmap with a title and description.
 */
public class GShareVendorSDKImageMedia extends GShareBaseMedia
{
    private Bitmap m_image = null;
    private String m_strTitle = null;
    private String m_strDescription = null;

    public Bitmap getImage()
    {
        return m_image;
    }

    public void setImage(Bitmap image)
    {
        m_image = image;
    }

    public String getTitle()
    {
        return m_strTitle;
    }

    public void setTitle(String strTitle)
    {
        m_strTitle = strTitle;
    }

    public String getDescription()
    {
        return m_strDescription;
    }

    public void setDescription(String strDescription)
    {
        m_strDescription = strDescription;
    }

    /**
     * Same word as the system-intent image media returns.
     */
    @Override
    public String getMediaName()
    {
        return "图片";
    }
}
