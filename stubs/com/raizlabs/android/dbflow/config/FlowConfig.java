// Stands in for DBFlow's FlowConfig (DBFlow is not served by any registry).
package com.raizlabs.android.dbflow.config;

import android.content.Context;

/**
 * The settings FlowManager is started with: here only the application context.
 */
public final class FlowConfig {

    final Context context;

    FlowConfig(Builder builder) {
        context = builder.context.getApplicationContext();
    }

    public static class Builder {
        final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}
