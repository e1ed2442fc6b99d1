/*
 * Encodes each command-line argument as UTF-8 bytes through a codec built with a fixed key, then
 * prints each address beside its encoded form. main runs the arguments in order, one output line
 * each.
 */
package com.linkedin.performance.utils;

import java.io.UnsupportedEncodingException;

import org.xeril.util.CRCCodec;

/**
 * Encodes email addresses with a CRCCodec and prints the encoded values.
 */
public class CreateEmailLink {

    public void generateEmail(String email) {

      CRCCodec crcCodec = new CRCCodec("CRC_CODEC_KEY");

      String encodedEmail = null;
      try {
        encodedEmail = crcCodec.encode(email.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      System.out.println("email=" + email + ",encoded=" + encodedEmail);


    }

  public static void main(String [] args) {
    CreateEmailLink createEmailLink = new CreateEmailLink();
    for(String email : args) {
      createEmailLink.generateEmail(email);
    }

  }

}
