package com.ralbelio.gshare.share_media;

/**
 * Music files shared through a system intent of MIME type audio/*.
 */
public class GShareSystemPrimalMusicMedia extends GShareSystemPrimalMedia
{
    @Override
    public String getMediaType()
    {
        return "audio/*";
    }

    @Override
    public String getMediaName()
    {
        return "音乐";
    }
}
