/*
 * One session over the contact database, with a DAO for each contact table.
 */
package velvirio.cn.contact.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import velvirio.cn.contact.model.OrgMember;
import velvirio.cn.contact.model.DispMember;
import velvirio.cn.contact.model.DispOperator;
import velvirio.cn.contact.model.DispGroup;
import velvirio.cn.contact.model.OrgDept;
import velvirio.cn.contact.model.OftenContact;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig orgMemberDaoConfig;
    private final DaoConfig dispMemberDaoConfig;
    private final DaoConfig dispOperatorDaoConfig;
    private final DaoConfig dispGroupDaoConfig;
    private final DaoConfig orgDeptDaoConfig;
    private final DaoConfig oftenContactDaoConfig;
    private final OrgMemberDao orgMemberDao;
    private final DispMemberDao dispMemberDao;
    private final DispOperatorDao dispOperatorDao;
    private final DispGroupDao dispGroupDao;
    private final OrgDeptDao orgDeptDao;
    private final OftenContactDao oftenContactDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        orgMemberDaoConfig = daoConfigMap.get(OrgMemberDao.class).clone();
        orgMemberDaoConfig.initIdentityScope(type);

        dispMemberDaoConfig = daoConfigMap.get(DispMemberDao.class).clone();
        dispMemberDaoConfig.initIdentityScope(type);

        dispOperatorDaoConfig = daoConfigMap.get(DispOperatorDao.class).clone();
        dispOperatorDaoConfig.initIdentityScope(type);

        dispGroupDaoConfig = daoConfigMap.get(DispGroupDao.class).clone();
        dispGroupDaoConfig.initIdentityScope(type);

        orgDeptDaoConfig = daoConfigMap.get(OrgDeptDao.class).clone();
        orgDeptDaoConfig.initIdentityScope(type);

        oftenContactDaoConfig = daoConfigMap.get(OftenContactDao.class).clone();
        oftenContactDaoConfig.initIdentityScope(type);

        orgMemberDao = new OrgMemberDao(orgMemberDaoConfig, this);
        dispMemberDao = new DispMemberDao(dispMemberDaoConfig, this);
        dispOperatorDao = new DispOperatorDao(dispOperatorDaoConfig, this);
        dispGroupDao = new DispGroupDao(dispGroupDaoConfig, this);
        orgDeptDao = new OrgDeptDao(orgDeptDaoConfig, this);
        oftenContactDao = new OftenContactDao(oftenContactDaoConfig, this);

        registerDao(OrgMember.class, orgMemberDao);
        registerDao(DispMember.class, dispMemberDao);
        registerDao(DispOperator.class, dispOperatorDao);
        registerDao(DispGroup.class, dispGroupDao);
        registerDao(OrgDept.class, orgDeptDao);
        registerDao(OftenContact.class, oftenContactDao);
    }

    public void clear() {
        orgMemberDaoConfig.clearIdentityScope();
        dispMemberDaoConfig.clearIdentityScope();
        dispOperatorDaoConfig.clearIdentityScope();
        dispGroupDaoConfig.clearIdentityScope();
        orgDeptDaoConfig.clearIdentityScope();
        oftenContactDaoConfig.clearIdentityScope();
    }

    public OrgMemberDao getOrgMemberDao() {
        return orgMemberDao;
    }

    public DispMemberDao getDispMemberDao() {
        return dispMemberDao;
    }

    public DispOperatorDao getDispOperatorDao() {
        return dispOperatorDao;
    }

    public DispGroupDao getDispGroupDao() {
        return dispGroupDao;
    }

    public OrgDeptDao getOrgDeptDao() {
        return orgDeptDao;
    }

    public OftenContactDao getOftenContactDao() {
        return oftenContactDao;
    }

}
