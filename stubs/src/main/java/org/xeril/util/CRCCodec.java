package org.xeril.util;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import org.apache.commons.codec.binary.Base64;

/**
 * Stand-in for org.xeril.util.CRCCodec, a library no registry serves; only what
 * utils.CreateEmailLink calls. It encodes bytes as a text-safe token: the bytes followed by a CRC32
 * of the key and the bytes, in URL-safe Base64.
 */
public class CRCCodec {
  private final byte[] key;

  public CRCCodec(String key) {
    try {
      this.key = key.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  public String encode(byte[] data) throws UnsupportedEncodingException {
    CRC32 crc = new CRC32();
    crc.update(key);
    crc.update(data);
    long c = crc.getValue();
    byte[] out = new byte[data.length + 4];
    System.arraycopy(data, 0, out, 0, data.length);
    for (int i = 0; i < 4; i++)
      out[data.length + i] = (byte) (c >>> (24 - 8 * i));
    return new String(Base64.encodeBase64URLSafe(out), "US-ASCII");
  }
}
