/*
 * Stores a FileTransState as its id in the message database.
 */
package velvirio.cn.message.dao;

import org.greenrobot.greendao.converter.PropertyConverter;
import velvirio.cn.message.model.FileTransState;

public class FileTransStateConverter implements PropertyConverter<FileTransState, Integer> {

    @Override
    public FileTransState convertToEntityProperty(Integer databaseValue) {
        return databaseValue == null ? null : FileTransState.convert(databaseValue);
    }

    @Override
    public Integer convertToDatabaseValue(FileTransState entityProperty) {
        return entityProperty == null ? null : entityProperty.getId();
    }
}
