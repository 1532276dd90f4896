package com.ralbelio.gshare.share_media;

/**
 * Image files shared through a system intent of MIME type image/*.
 */
public class GShareSystemPrimalImageMedia extends GShareSystemPrimalMedia
{
    @Override
    public String getMediaType()
    {
        return "image/*";
    }

    @Override
    public String getMediaName()
    {
        return "图片";
    }
}
