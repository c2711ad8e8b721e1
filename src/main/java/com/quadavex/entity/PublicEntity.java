/*
 * Common response wrapper. LiveDiscussionFragment checks isSuccess before it reads the entity and
 * shows the message when the call fails. The entity is an EntityPublic whose fields depend on
 * which endpoint answered.
 */
package com.quadavex.entity;

import java.io.Serializable;

/**
 * 接口返回的公共结构: success, message, entity
 */
public class PublicEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private EntityPublic entity;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public EntityPublic getEntity() {
        return entity;
    }

    public void setEntity(EntityPublic entity) {
        this.entity = entity;
    }
}
