/*
 * Stores a MessageType as its id in the message database.
 */
package velvirio.cn.message.dao;

import org.greenrobot.greendao.converter.PropertyConverter;
import velvirio.cn.message.model.MessageType;

public class MessageTypeConverter implements PropertyConverter<MessageType, Integer> {

    @Override
    public MessageType convertToEntityProperty(Integer databaseValue) {
        return databaseValue == null ? null : MessageType.convert(databaseValue);
    }

    @Override
    public Integer convertToDatabaseValue(MessageType entityProperty) {
        return entityProperty == null ? null : entityProperty.getId();
    }
}
