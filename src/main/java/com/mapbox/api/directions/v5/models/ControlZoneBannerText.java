/*
 * Immutable AutoValue model of the banner text for a control zone. It is read from JSON through
 * the generated Gson adapter, and it is created or changed through its builder.
 */
package com.mapbox.api.directions.v5.models;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

@AutoValue
public abstract class ControlZoneBannerText extends DirectionsJsonObject {

  @Nullable
  public abstract String controlZoneType();

  /**
   * A primitive int, so unlike the other properties it cannot be null. AutoValue's build() throws
   * if this value was never set.
   */
  public abstract int distanceUntilEndOfControlZone();

  @Nullable
  public abstract Double totalDistanceRemainingStartControlZone();

  @Nullable
  public abstract String text();

  @Nullable
  public abstract List<BannerComponents> components();

  @Nullable
  public abstract String type();

  @Nullable
  public abstract String modifier();

  /**
   * Returns a builder prefilled with this object's values, so a copy that differs in one property
   * can be built.
   */
  public abstract Builder toBuilder();

  public static Builder builder() {
    return new AutoValue_ControlZoneBannerText.Builder();
  }

  /**
   * Gson must use this adapter to map JSON onto the AutoValue implementation, because the abstract
   * class cannot be instantiated directly.
   */
  public static TypeAdapter<ControlZoneBannerText> typeAdapter(Gson gson) {
    return new AutoValue_ControlZoneBannerText.GsonTypeAdapter(gson);
  }

  @AutoValue.Builder
  public abstract static class Builder {

    @Nullable
    public abstract Builder controlZoneType(String value);

    public abstract Builder distanceUntilEndOfControlZone(int value);

    public abstract Builder totalDistanceRemainingStartControlZone(@Nullable Double value);

    @Nullable
    public abstract Builder text(String value);

    @Nullable
    public abstract Builder components(List<BannerComponents> value);

    @Nullable
    public abstract Builder type(@Nullable String value);

    @Nullable
    public abstract Builder modifier(String value);

    public abstract ControlZoneBannerText build();
  }
}
