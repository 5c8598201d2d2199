/*
 * Gives each bindable property and layout variable an int id. The ids run from 1 in alphabetical
 * order of the names, with 0 kept for _all.
 */
package com.rallavex.pawfit;

/**
 * Ids of the bindable properties and layout variables; DataBinderMapperImpl names them in the
 * same order.
 */
public class BR {
  /**
   * Passing this id to notifyPropertyChanged tells the binding that every property changed, which
   * is why no named property uses 0.
   */
  public static final int _all = 0;

  public static final int birthDay = 1;

  public static final int breed = 2;

  public static final int breedModel = 3;

  public static final int check = 4;

  public static final int deviceId = 5;

  public static final int devicePet = 6;

  public static final int email = 7;

  public static final int friend = 8;

  public static final int imageSignKey = 9;

  public static final int imageUri = 10;

  public static final int mixed = 11;

  public static final int name = 12;

  public static final int owner = 13;

  public static final int pet = 14;

  public static final int phone = 15;

  public static final int record = 16;

  public static final int sex = 17;

  public static final int showOwner = 18;

  public static final int type = 19;

  public static final int useMobile = 20;

  public static final int weight = 21;
}
