package com.linkedin.performance.miscellaneous;

/**
 * A term of an index with its document frequency and the field it came from.
 */
public class TermStats {
  private String text;
  private int count;
  private String field;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public int getCount() {
    return count;
  }

  /**
   * No range check is made; any int, negative included, is stored.
   */
  public void setCount(int count) {
    this.count = count;
  }

  public void setField(String field) {
    this.field = field;
  }
}
