/*
 * The three states a lead can be in: received, rejected or ignored.
 */
package com.telnetra.leads.data

enum class LeadStatus {
    RECEIVED,
    REJECTED,
    IGNORED
}
