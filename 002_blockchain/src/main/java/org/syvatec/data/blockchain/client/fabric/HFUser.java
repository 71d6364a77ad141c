/*
 * Immutable Fabric SDK User: name, affiliation, MSP id and enrollment are fixed at construction
 * and returned as given, while roles are always an empty set and the account is always null.
 */
package org.syvatec.data.blockchain.client.fabric;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import org.hyperledger.fabric.sdk.Enrollment;
import org.hyperledger.fabric.sdk.User;

/**
 * Fabric 用户，保存在用户文件中以便复用登记结果
 *
 */
public class HFUser implements User, Serializable {

    /**
     * A fixed serial version keeps stored user files readable after the class is recompiled, as
     * long as its fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String affiliation;
    private final String mspId;
    private final Enrollment enrollment;

    public HFUser(String name, String affiliation, String mspId, Enrollment enrollment) {
        this.name = name;
        this.affiliation = affiliation;
        this.mspId = mspId;
        this.enrollment = enrollment;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Set<String> getRoles() {
        // An empty set, not null, so callers can iterate the roles without a null check.
        return Collections.emptySet();
    }

    @Override
    public String getAccount() {
        // No account is kept, so callers always get null here.
        return null;
    }

    @Override
    public String getAffiliation() {
        return affiliation;
    }

    @Override
    public Enrollment getEnrollment() {
        return enrollment;
    }

    @Override
    public String getMspId() {
        return mspId;
    }
}
