/*
 * Callback contract through which VersionNavigator reports version commands and asks whether a
 * version may close.
 */
package com.zalvorio.Client.Modules.Operating.ViewsComponent;

import com.zalvorio.ClientServer.Data.ModelAdmin.Versions.Version;

public interface VersionEventListener {
    public void actionPerformed(Version version, String actionType) ;

    public boolean canClose(Version version);
}
