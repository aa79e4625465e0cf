/*
 * Stores a SendState as its id in the message database.
 */
package velvirio.cn.message.dao;

import org.greenrobot.greendao.converter.PropertyConverter;
import velvirio.cn.message.model.SendState;

public class SendStateConverter implements PropertyConverter<SendState, Integer> {

    @Override
    public SendState convertToEntityProperty(Integer databaseValue) {
        return databaseValue == null ? null : SendState.convert(databaseValue);
    }

    @Override
    public Integer convertToDatabaseValue(SendState entityProperty) {
        return entityProperty == null ? null : entityProperty.getId();
    }
}
