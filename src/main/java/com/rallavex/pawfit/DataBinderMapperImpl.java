/*
 * Tells the data binding runtime which binding class to build for a layout. A layout resource ID
 * is first mapped to a small local constant. The root view's tag must then equal the expected
 * "layout/<name>_0" string before the matching Impl is constructed. getLayoutId runs the reverse
 * lookup from tag to resource ID, and convertBrIdToString turns numeric binding-variable IDs into
 * their names from a fixed table.
 */
package com.rallavex.pawfit;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rallavex.pawfit.databinding.ActivityCreateFriendBindingImpl;
import com.rallavex.pawfit.databinding.RvItemAddPetWalkBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder reads 0 as an unlisted layout.
   */
  private static final int LAYOUT_ACTIVITYCREATEFRIEND = 1;

  private static final int LAYOUT_ACTIVITYWALKPETPROFILE = 2;

  private static final int LAYOUT_RVITEMADDPETWALK = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_friend, LAYOUT_ACTIVITYCREATEFRIEND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_walk_pet_profile, LAYOUT_ACTIVITYWALKPETPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rv_item_add_pet_walk, LAYOUT_RVITEMADDPETWALK);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the library's base adapters mapper to the dependency list handed back to the runtime.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for an ID outside 0 to 21.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.rv_item_add_pet_walk maps to 3 and builds RvItemAddPetWalkBindingImpl,
    // while a layout not in the table maps to 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A listed layout whose root view has no tag fails here, before its tag string is compared.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCREATEFRIEND: {
          if ("layout/activity_create_friend_0".equals(tag)) {
            return new ActivityCreateFriendBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_friend is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWALKPETPROFILE: {
          // activity_walk_pet_profile is a view-binding layout here (WalkPetProfileActivity); its
          // data-binding Impl is another version of the screen and is left out of the build.
          throw new IllegalArgumentException("The tag for activity_walk_pet_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_RVITEMADDPETWALK: {
          if ("layout/rv_item_add_pet_walk_0".equals(tag)) {
            return new RvItemAddPetWalkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_item_add_pet_walk is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and even a valid tag ends in null, so no listed
      // layout is built from a view array.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Example: "layout/activity_create_friend_0" gives R.layout.activity_create_friend; an unknown
    // tag gives 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Nested holder class, so the map is filled the first time getLayoutId touches it.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_create_friend_0", R.layout.activity_create_friend);
      sKeys.put("layout/activity_walk_pet_profile_0", R.layout.activity_walk_pet_profile);
      sKeys.put("layout/rv_item_add_pet_walk_0", R.layout.rv_item_add_pet_walk);
    }
  }

  private static class InnerBrLookup {
    /**
     * The index is the binding-variable ID, 0 through 21. ActivityCreateFriendBindingImpl uses the
     * same numbers (7 email, 8 friend, 12 name, 15 phone, 16 record), so the two must change
     * together.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(22);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "birthDay");
      sKeys.put(2, "breed");
      sKeys.put(3, "breedModel");
      sKeys.put(4, "check");
      sKeys.put(5, "deviceId");
      sKeys.put(6, "devicePet");
      sKeys.put(7, "email");
      sKeys.put(8, "friend");
      sKeys.put(9, "imageSignKey");
      sKeys.put(10, "imageUri");
      sKeys.put(11, "mixed");
      sKeys.put(12, "name");
      sKeys.put(13, "owner");
      sKeys.put(14, "pet");
      sKeys.put(15, "phone");
      sKeys.put(16, "record");
      sKeys.put(17, "sex");
      sKeys.put(18, "showOwner");
      sKeys.put(19, "type");
      sKeys.put(20, "useMobile");
      sKeys.put(21, "weight");
    }
  }
}
