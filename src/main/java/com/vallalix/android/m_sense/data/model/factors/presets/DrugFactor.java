/*
 * Models a drug-intake factor whose new instances take a colour from a resource palette, avoiding
 * colours already held by other drug factors. The factor's position maps to one of three fixed
 * drug categories. The nested category class builds its localized list once and serves both the
 * full listing and the lookup by id.
 */
package com.vallalix.android.m_sense.data.model.factors.presets;

import android.content.Context;
import android.content.res.TypedArray;

import com.vallalix.android.m_sense.data.model.factors.Factor;
import com.vallalix.android.m_sense.util.FactorManager;
import com.vallalix.android.msense.R;

import java.util.Map;
import java.util.Random;

public class DrugFactor
  extends Factor
{
  public DrugFactor(Factor factor) {
    super(factor);
  }

  /**
   * Builds a new drug factor: the type code, icon and instruction come from resources, then a
   * colour is chosen against the drug factors the FactorManager already holds.
   */
  public DrugFactor(Context context) {
    setTypeCode("DrugIntakeFactor");
    setIconResName(context.getString(R.string.factor_drug_icon_res_name));
    setInstruction(context.getString(R.string.factor_instruction_day_drug));
    pickUnusedColor(context);
  }

  // Uses the first drug color not taken by another drug factor, or a random one if all are taken.
  private void pickUnusedColor(Context context) {
    // The TypedArray must be recycled on every exit, and both the early return and the fallback
    // path do so.
    TypedArray colors = context.getResources().obtainTypedArray(R.array.drug_colors);
    FactorManager manager = FactorManager.getInstance();
    Map<?, DrugFactor> factors = manager.getFactorsOfType(DrugFactor.class);
    // Palette order sets the priority: the first colour that no existing drug factor uses wins.
    // With two palette entries and the first in use, the second is taken.
    for (int j = 0; j < colors.length(); j++) {

      // An entry that holds no colour yields 0.
      int color = colors.getColor(j, 0);

      boolean used = false;

      for (DrugFactor factor : factors.values()) {

        if (color == factor.getColor2()) {

          used = true;

          break;
        }

      }

      if (!used) {

        setColor(color);

        colors.recycle();

        return;
      }
    }

    // Every palette colour is in use, so the random pick repeats a colour already taken.
    setColor(colors.getColor(new Random().nextInt(colors.length()), 0));
    colors.recycle();
  }

  public DrugCategory category(Context context) {
    // The factor's position value serves as the category id, and an id other than 0, 1 or 2 makes
    // forId throw.
    return DrugCategory.forId(context, getPosition());
  }

  public static DrugCategory[] categories(Context context) {
    return DrugCategory.allCategories(context);
  }

  public static class DrugCategory
  {
    /**
     * Filled on the first allCategories call and shared by every caller afterwards, so the labels
     * keep the language of the first Context passed.
     */
    private static DrugCategory[] cachedCategories;
    int categoryId;
    String label;

    public DrugCategory(int id, String label)
    {
      categoryId = id;
      this.label = label;
    }

    public int getCategoryId() {
      return categoryId;
    }

    @Override
    public String toString() {
      return label;
    }

    public static DrugCategory[] allCategories(Context context) {
      if (cachedCategories == null) {
        // Categories are listed in id order 1, 2, 0, which is also the order categories() returns.
        cachedCategories = new DrugCategory[] { new DrugCategory(1, context.getString(R.string.factor_category_1_drug)), new DrugCategory(2, context.getString(R.string.factor_category_2_drug)), new DrugCategory(0, context.getString(R.string.factor_category_0_drug)) };
      }

      return cachedCategories;
    }

    public static DrugCategory forId(Context context, int id)
    {
      // Scans the three cached categories in order.
      for (DrugCategory category : allCategories(context)) {
        if (category.getCategoryId() == id) {
          return category;
        }
      }
      throw new IllegalStateException("Unknown category identifier: " + id);
    }
  }
}
