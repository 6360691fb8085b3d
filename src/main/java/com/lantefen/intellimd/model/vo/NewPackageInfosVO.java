/*
 * Serializable record for an available app package: release notes, download URL, version string
 * and a force flag.
 */
package com.lantefen.intellimd.model.vo;

import java.io.Serializable;

public class NewPackageInfosVO implements Serializable {
    private static final long serialVersionUID = -7341474306489463145L;

    public String whatsNew;
    public String packageUrl;
    public String version;
    public boolean force;
}
