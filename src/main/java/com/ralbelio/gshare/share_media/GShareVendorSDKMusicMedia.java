/*
 * Carries the music URL, title, description and thumbnail bitmap of a music share to a vendor SDK;
 * each field starts null and the accessors store and return values unchecked, so an unset field
 * reads back as null.
 */
package com.ralbelio.gshare.share_media;

import android.graphics.Bitmap;

/**
 * Music share for the vendor SDKs: the music URL, a title, a description and a thumbnail bitmap.
 */
public class GShareVendorSDKMusicMedia extends GShareBaseMedia
{
    private String m_strMusicUrl = null;
    private String m_strTitle = null;
    private String m_strDescription = null;
    /**
     * The bitmap is stored as given; no size limit is applied here.
     */
    private Bitmap m_thumb = null;

    public String getMusicUrl()
    {
        return m_strMusicUrl;
    }

    public void setMusicUrl(String strMusicUrl)
    {
        m_strMusicUrl = strMusicUrl;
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

    public Bitmap getThumb()
    {
        return m_thumb;
    }

    public void setThumb(Bitmap thumb)
    {
        m_thumb = thumb;
    }

    /**
     * Same word as the system-intent music media returns.
     */
    @Override
    public String getMediaName()
    {
        return "音乐";
    }
}
