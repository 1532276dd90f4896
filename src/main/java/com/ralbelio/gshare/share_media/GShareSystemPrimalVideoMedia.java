package com.ralbelio.gshare.share_media;

/**
 * Video files shared through a system intent of MIME type video/*.
 */
public class GShareSystemPrimalVideoMedia extends GShareSystemPrimalMedia
{
    @Override
    public String getMediaType()
    {
        return "video/*";
    }

    @Override
    public String getMediaName()
    {
        return "视频";
    }
}
