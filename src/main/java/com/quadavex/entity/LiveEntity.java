/*
 * Response wrapper for live course detail, holding a success flag, a message and an EntityLive
 * payload. LiveDiscussionFragment receives it as a Serializable argument and reads only
 * entity.getId(), so the entity must be non-null there.
 */
package com.quadavex.entity;

import java.io.Serializable;

/**
 * 直播详情接口返回的结构
 */
public class LiveEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private EntityLive entity;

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

    public EntityLive getEntity() {
        return entity;
    }

    public void setEntity(EntityLive entity) {
        this.entity = entity;
    }
}
