package com.ralbelio.gshare.share_media;

/**
 * Base of every share media. getMediaName() gives the word that error messages use for the
 * media kind, as in "QQ空间不支持分享" + name.
 */
public abstract class GShareBaseMedia
{
    public abstract String getMediaName();
}
