package com.brasalio.isalessystem.version.core.storage;

import com.brasalio.isalessystem.version.core.domain.DownloadInfo;
import com.brasalio.isalessystem.version.core.domain.DownloadListener;

import java.util.List;

public interface UserRepository {

    public DownloadInfo findUser(String bsId);

    public void addUser(DownloadInfo downloadInfo);

    public void removeUser(DownloadInfo downloadInfo);

    public void setListener(DownloadListener listener);

    public void clearUsers();

    public List<DownloadInfo> getAllUsers();
}
