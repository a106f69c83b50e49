/*
 * Defines three fixed status values: RECEIVED, REJECTED and IGNORED.
 */
package com.ixrevan.leads.data

enum class LeadStatus {
    RECEIVED, REJECTED, IGNORED
}
