/*
 * Carries the title, description, page URL and thumbnail bitmap of a web page share to a vendor
 * SDK; each field starts null and the accessors store and return values unchecked, so an unset
 * field reads back as null.
 */
package com.ralbelio.gshare.share_media;

import android.graphics.Bitmap;

/**
 * Web page share for the vendor SDKs: title, description, page URL and a thumbnail bitmap.
 */
public class GShareWebMedia extends GShareBaseMedia
{
    private String m_strTitle = null;
    private String m_strDescription = null;
    private String m_strWebPageUrl = null;
    /**
     * The bitmap is stored as given; no size limit is applied here.
     */
    private Bitmap m_thumb = null;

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

    public String getWebPageUrl()
    {
        return m_strWebPageUrl;
    }

    public void setWebPageUrl(String strWebPageUrl)
    {
        m_strWebPageUrl = strWebPageUrl;
    }

    public Bitmap getThumb()
    {
        return m_thumb;
    }

    public void setThumb(Bitmap thumb)
    {
        m_thumb = thumb;
    }

    /**
     * The word that error messages use for a web page share.
     */
    @Override
    public String getMediaName()
    {
        return "网页";
    }
}
