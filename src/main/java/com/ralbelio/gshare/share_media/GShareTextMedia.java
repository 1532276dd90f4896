package com.ralbelio.gshare.share_media;

/**
 * Plain text share, usable with the vendor SDKs and with system sharing.
 */
public class GShareTextMedia extends GShareBaseMedia
{
    private String m_strText = null;

    public String getText()
    {
        return m_strText;
    }

    public void setText(String strText)
    {
        m_strText = strText;
    }

    @Override
    public String getMediaName()
    {
        return "文本";
    }
}
