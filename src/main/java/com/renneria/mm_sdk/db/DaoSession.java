package com.renneria.mm_sdk.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig generalDaoConfig;
    private final DaoConfig geofenceInfoDaoConfig;
    private final DaoConfig geofenceSettingDaoConfig;
    private final DaoConfig sdkSettingDaoConfig;

    private final GeneralDao generalDao;
    private final GeofenceInfoDao geofenceInfoDao;
    private final GeofenceSettingDao geofenceSettingDao;
    private final SdkSettingDao sdkSettingDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Each session clones the shared config, so its identity scope is its own and sessions
        // from one DaoMaster share no cached entities. A class missing from daoConfigMap fails
        // here with NullPointerException.
        generalDaoConfig = daoConfigMap.get(GeneralDao.class).clone();
        generalDaoConfig.initIdentityScope(type);

        geofenceInfoDaoConfig = daoConfigMap.get(GeofenceInfoDao.class).clone();
        geofenceInfoDaoConfig.initIdentityScope(type);

        geofenceSettingDaoConfig = daoConfigMap.get(GeofenceSettingDao.class).clone();
        geofenceSettingDaoConfig.initIdentityScope(type);

        sdkSettingDaoConfig = daoConfigMap.get(SdkSettingDao.class).clone();
        sdkSettingDaoConfig.initIdentityScope(type);

        // The DAOs are built only after initIdentityScope, because each DAO takes its scope from
        // the config it is given.
        generalDao = new GeneralDao(generalDaoConfig, this);
        geofenceInfoDao = new GeofenceInfoDao(geofenceInfoDaoConfig, this);
        geofenceSettingDao = new GeofenceSettingDao(geofenceSettingDaoConfig, this);
        sdkSettingDao = new SdkSettingDao(sdkSettingDaoConfig, this);

        // This maps each entity class to its DAO, so generic session calls such as insert(entity)
        // reach the right table.
        registerDao(General.class, generalDao);
        registerDao(GeofenceInfo.class, geofenceInfoDao);
        registerDao(GeofenceSetting.class, geofenceSettingDao);
        registerDao(SdkSetting.class, sdkSettingDao);
    }

    public GeneralDao getGeneralDao() {
        return generalDao;
    }

    public GeofenceInfoDao getGeofenceInfoDao() {
        return geofenceInfoDao;
    }

    public GeofenceSettingDao getGeofenceSettingDao() {
        return geofenceSettingDao;
    }

    public SdkSettingDao getSdkSettingDao() {
        return sdkSettingDao;
    }

}
