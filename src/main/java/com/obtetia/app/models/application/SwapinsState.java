/*
 * Tracks a current proposal and its original, and remembers which original was decided on last.
 * decideOnCurrentProposal records the current original. currentProposalHasBeenDecided then reports
 * true while the current original is similar to the recorded one by Proposal.isSimilar, and false
 * before any decision. The class extends SuperObservable, with UpdateType naming new-proposal and
 * changed-proposal events.
 */
package com.obtetia.app.models.application;

import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.utils.SuperObservable;

import java.io.Serializable;

public class SwapinsState extends SuperObservable implements Serializable {
    static final long serialVersionUID = 545805L;

    Proposal currentProposal;
    Proposal originalCurrentProposal;
    Proposal lastDecidedOriginalProposal;

    public static enum UpdateType {NEW_PROPOSAL, CHANGED_PROPOSAL}

    public Proposal getCurrentProposal() {
        return currentProposal;
    }

    public void setCurrentProposal(Proposal currentProposal) {
        this.currentProposal = currentProposal;
    }

    public Proposal getOriginalCurrentProposal() {
        return originalCurrentProposal;
    }

    public void setOriginalCurrentProposal(Proposal currentProposal) {
        this.originalCurrentProposal = currentProposal;
    }

    public void decideOnCurrentProposal() {
        this.lastDecidedOriginalProposal = this.originalCurrentProposal;
    }

    public boolean currentProposalHasBeenDecided() {
        return (this.lastDecidedOriginalProposal == null) ? false :
                this.lastDecidedOriginalProposal.isSimilar(this.originalCurrentProposal);
    }
}
