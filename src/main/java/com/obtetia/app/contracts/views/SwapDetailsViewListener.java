/*
 * Actions from the swap details view: sharing, and rating with a reputation type.
 */
package com.obtetia.app.contracts.views;

import com.obtetia.app.models.entities.ReputationType;

public interface SwapDetailsViewListener
{
    void onShare();
    void onRate(ReputationType reputationType);
}
