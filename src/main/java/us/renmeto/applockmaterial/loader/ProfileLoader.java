/*
 * Builds a models.ProfileLoader for the given flags and profile id in the background and returns
 * that object as the load result.
 */
package us.renmeto.applockmaterial.loader;

import android.content.Context;

import app.loader.CachedAsyncLoader;

public class ProfileLoader extends CachedAsyncLoader {
    private int profileId;
    private int flags;

    public ProfileLoader(Context context, int flags, int profileId) {
        super(context);
        this.profileId = profileId;
        this.flags = flags;
    }

    @Override
    public Object loadInBackground() {
        return new us.renmeto.applockmaterial.models.ProfileLoader(getContext(), this.flags, this.profileId);
    }
}
