/*
 * Mutable holder of a Long id and an hM value, whose setters store their arguments unchecked, so
 * either field may be null.
 */
package com.aspose.threed;

public class SubscriptionPricingPlan {
  private Long id;

  private hM pricing_plan;


  public SubscriptionPricingPlan() {

  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }


  public hM getPricing_plan() {
    return pricing_plan;
  }

  public void setPricing_plan(hM pricingPlan) {
    this.pricing_plan = pricingPlan;
  }
}
