package com.peltero.irewardchart.data;

/**
 * A domain object that belongs to an account (the AccountId column).
 */
public class HasAccount extends BaseDomain {

    private String accountId;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
