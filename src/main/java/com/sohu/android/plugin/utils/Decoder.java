/*
 * Percent-decodes URL components with a charset fixed at construction. decodePercent turns each
 * run of consecutive %XX escapes into bytes through readPercentBytes and decodes the run as one
 * unit, so multi-byte characters survive. Paths are decoded segment by segment with slashes kept,
 * and query strings become key/value pairs in a UrlParameterMultimap. Only user info and query
 * decoding turn '+' into a space.
 */
package com.sohu.android.plugin.utils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.StringTokenizer;

public class Decoder
{
  protected final Charset charset;

  public Decoder(Charset paramCharset)
  {
    this.charset = paramCharset;
  }

  /**
   * Example with UTF-8 and paramBoolean true: for "a%C3%A9+b", readPercentBytes at j=1 returns two
   * bytes that decode to one character. j then advances by 2*3-1=5 to 6, and the loop's j++ lands
   * on '+', which becomes a space.
   */
  protected String decodePercent(String paramString, boolean paramBoolean)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    int i = paramString.length();
    for (int j = 0; j < i; j++)
    {
      char c = paramString.charAt(j);
      if ((c == '+') && (paramBoolean))
      {
        c = ' ';
      }
      else if (c == '%')
      {
        // An escape needs three characters. With fewer left, the tail is copied verbatim and j
        // jumps past the end to stop the loop.
        int end = j + 3;
        if (i < end)
        {
          // truncated escape at the end of the input is kept as is
          localStringBuilder.append(paramString.substring(j, Math.min(paramString.length(), j + 2)));
          j = end;
          continue;
        }
        byte[] arrayOfByte = readPercentBytes(paramString, j);
        localStringBuilder.append(this.charset.decode(ByteBuffer.wrap(arrayOfByte)));
        j += arrayOfByte.length * 3 - 1;
        continue;
      }
      localStringBuilder.append(c);
    }
    return localStringBuilder.toString();
  }

  // reads consecutive %XX escapes starting at paramInt
  protected byte[] readPercentBytes(String paramString, int paramInt)
  {
    int i = paramString.length();
    // The buffer is sized to the whole string as an upper bound and is trimmed to j bytes on
    // return.
    byte[] arrayOfByte1 = new byte[i];
    int j = 0;
    while (paramInt < i)
    {
      // Stops at the first character that is not '%', or at a '%' without two characters after it.
      // Non-hex characters after '%' make Integer.parseInt throw NumberFormatException, which
      // decodePercent does not catch.
      if (paramString.charAt(paramInt) == '%')
      {
        int end = paramInt + 3;
        if (i >= end)
        {
          arrayOfByte1[j] = ((byte)Integer.parseInt(paramString.substring(paramInt + 1, end), 16));
          paramInt += 3;
          j++;
          continue;
        }
      }
      return Arrays.copyOfRange(arrayOfByte1, 0, j);
    }
    return Arrays.copyOfRange(arrayOfByte1, 0, j);
  }

  public String decodeFragment(String paramString)
  {
    if (paramString != null)
    {
      if (paramString.isEmpty())
        return paramString;
      paramString = decodePercent(paramString, false);
    }
    return paramString;
  }

  public String decodePath(String paramString)
  {
    if ((paramString == null) || (paramString.isEmpty()))
      return "";
    StringBuilder localStringBuilder = new StringBuilder();
    // Delimiters come back as tokens, so each '/' is appended as is and only the text between
    // slashes is decoded.
    StringTokenizer localStringTokenizer = new StringTokenizer(paramString, "/", true);
    while (localStringTokenizer.hasMoreElements())
    {
      String localObject = localStringTokenizer.nextToken();
      if (!"/".equals(localObject))
      {
        if (localObject.isEmpty())
          continue;
        localObject = decodePercent(localObject, false);
      }
      localStringBuilder.append(localObject);
    }
    return localStringBuilder.toString();
  }

  public String decodeUserInfo(String paramString)
  {
    if (paramString != null)
    {
      if (paramString.isEmpty())
        return paramString;
      paramString = decodePercent(paramString, true);
    }
    return paramString;
  }

  public UrlParameterMultimap parseQueryString(String paramString)
  {
    UrlParameterMultimap localUrlParameterMultimap = UrlParameterMultimap.newMultimap();
    if (paramString != null)
    {
      if (paramString.isEmpty())
        return localUrlParameterMultimap;
      String[] arrayOfString = paramString.split("&");
      for (String localObject : arrayOfString)
      {
        // Limit 2 keeps any later '=' in the value, so "a=b=c" gives key "a" and value "b=c". A
        // pair without '=', such as "flag", is added with a null value.
        String[] arrayOfString1 = localObject.split("=", 2);
        localUrlParameterMultimap.add(decodePercent(arrayOfString1[0], true),
            arrayOfString1.length == 2 ? decodePercent(arrayOfString1[1], true) : null);
      }
    }
    return localUrlParameterMultimap;
  }
}
