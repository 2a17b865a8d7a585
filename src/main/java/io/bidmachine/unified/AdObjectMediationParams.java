/*
 * Exposes typed parameter lookups over a MapDataRetriever by passing itself and each key to the
 * matching static method of MediationParamsDefaults, so every conversion and default rule lives
 * there rather than here. Most getters come in pairs, one returning a primitive and one returning
 * a boxed value or null, beside object and string forms. The class declares no fields, so all data
 * comes from what MapDataRetriever holds.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mediation.MediationParamsDefaults;

import io.bidmachine.Function;
import io.bidmachine.utils.data.MapDataRetriever;

public class AdObjectMediationParams extends MapDataRetriever implements UnifiedMediationParams {

    /**
     * What a missing or non-boolean key yields here is decided by
     * MediationParamsDefaults.getBoolean, not by this override.
     */
    @Override
    public boolean getBoolean(@NonNull Object key) {
        return MediationParamsDefaults.getBoolean(this, key);
    }

    @Override
    @Nullable
    public Boolean getBooleanOrNull(@NonNull Object key) {
        return MediationParamsDefaults.getBooleanOrNull(this, key);
    }

    @Override
    public double getDouble(@NonNull Object key) {
        return MediationParamsDefaults.getDouble(this, key);
    }

    @Override
    @Nullable
    public Double getDoubleOrNull(@NonNull Object key) {
        return MediationParamsDefaults.getDoubleOrNull(this, key);
    }

    @Override
    public float getFloat(@NonNull Object key) {
        return MediationParamsDefaults.getFloat(this, key);
    }

    @Override
    @Nullable
    public Float getFloatOrNull(@NonNull Object key) {
        return MediationParamsDefaults.getFloatOrNull(this, key);
    }

    @Override
    public int getInteger(@NonNull Object key) {
        return MediationParamsDefaults.getInteger(this, key);
    }

    @Override
    @Nullable
    public Integer getIntegerOrNull(@NonNull Object key) {
        return MediationParamsDefaults.getIntegerOrNull(this, key);
    }

    @Override
    @Nullable
    public Object getObjectOrNull(@NonNull Object key) {
        return MediationParamsDefaults.getObjectOrNull(this, key);
    }

    /**
     * Unlike the other getters, this one declares Exception, so callers must catch or propagate
     * whatever the delegate throws.
     */
    @Override
    public @Nullable Object getOrNull(@NonNull Object key) throws Exception {
        return MediationParamsDefaults.getOrNull(this, key);
    }

    @Override
    public @Nullable Object getOrNullSafely(@NonNull Object key, @NonNull Function throwsFunction) {
        return MediationParamsDefaults.getOrNullSafely(this, key, throwsFunction);
    }

    /**
     * This overload passes defValue on to the delegate along with the key and the Function.
     */
    @Override
    public @Nullable Object getOrNullSafely(@NonNull Object key, @Nullable Object defValue, @NonNull Function throwsFunction) {
        return MediationParamsDefaults.getOrNullSafely(this, key, defValue, throwsFunction);
    }

    @Override
    @Nullable
    public String getStringOrNull(@NonNull Object key) {
        return MediationParamsDefaults.getStringOrNull(this, key);
    }
}
