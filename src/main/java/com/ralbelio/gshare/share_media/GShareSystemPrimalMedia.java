package com.ralbelio.gshare.share_media;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the media shared through system intents: local file paths of the media and a
 * description. getMediaType() gives the MIME type set on the intent.
 */
public abstract class GShareSystemPrimalMedia extends GShareBaseMedia
{
    private final List<String> m_listMediaPaths = new ArrayList<String>();
    private String m_strDescription = null;

    public void addMediaPath(String strMediaPath)
    {
        m_listMediaPaths.add(strMediaPath);
    }

    public List<String> getMediaPaths()
    {
        return m_listMediaPaths;
    }

    public String getDescription()
    {
        return m_strDescription;
    }

    public void setDescription(String strDescription)
    {
        m_strDescription = strDescription;
    }

    public abstract String getMediaType();
}
