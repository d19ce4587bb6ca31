package com.obtetia.app.models.entities;

import java.io.Serializable;

/**
 * Represents the content of one side of an opportunity (other party or user).
 */
public interface OpportunitySideContent extends Serializable {
}
