package jp.ne.wi2.psa.service.facade.dto.base;

import java.io.Serializable;

/**
 * Base of the API request bodies; each is written as JSON by JsonUtil.
 */
public class BaseDto implements Serializable {
}
