/*
 * Keeps up to five recently used accounts as one JSON list in encrypted storage, with the newest
 * first. init builds the storage on a background thread, then moves every user held by DBManager
 * into it and deletes each from that store. Until the storage exists, saves and removes do nothing
 * and reads return an empty list. Every write reads the whole list, changes it in memory and
 * writes the whole list back.
 */
package com.renlara.sdk.db

import android.app.Application
import com.google.gson.reflect.TypeToken
import com.renlara.library.SecureDataStorage
import com.renlara.sdk.common.network.ThreadManager
import com.renlara.sdk.common.util.DateUtils
import com.renlara.sdk.common.util.JsonUtils
import com.renlara.sdk.common.util.LogUtils
import com.renlara.sdk.function.account.bean.UserInfo

object AccountDBManager {
    private const val MAX_ACCOUNTS = 5
    private const val KEY_ACCOUNTS = "accounts"
    /**
     * Null until init's background task succeeds; each method reaches it through a safe call, so
     * calls made earlier are silently skipped.
     */
    private var secureDataStorage: SecureDataStorage? = null

    fun init(application: Application) {
        ThreadManager.getInstance().start {
            try {
                secureDataStorage =
                    SecureDataStorage(application, application.packageName, false)
            } catch (e: Exception) {
                LogUtils.e("AccountManager.init error: ${e.message}")
                // If the storage can't be built, no users are moved, so they stay in DBManager.
                return@start
            }
            // DBManager.getUserList gives newest first, and each saveAccount puts its account at
            // the front, so the list is reversed to keep the order: stored [C,B,A] is saved as A,
            // then B, then C, leaving [C,B,A].
            DBManager.getUserList()?.reversed()?.forEach { // 这里需要倒序遍历存储
                saveAccount(it)
                DBManager.deleteUser(it.userId)
            }
        }
    }

    /**
     * Re-saving an existing userId replaces the old entry and moves it to the front instead of
     * adding a duplicate.
     */
    fun saveAccount(account: UserInfo) {
        val accounts = getUserList()
        // 移除已存在的相同账号
        accounts.find { it.userId == account.userId }?.let { accounts.remove(it) }

        // 添加新账号到列表最前
        accounts.add(0, account)

        // 限制只保留最近5个账号
        val limitedAccounts = if (accounts.size > MAX_ACCOUNTS) {
            // With six entries after the insert, only indexes 0 to 4 are kept, so the oldest
            // account drops out.
            accounts.subList(0, MAX_ACCOUNTS)
        } else {
            accounts
        }

        // 保存加密后的数据
        val json = JsonUtils.toJson(limitedAccounts)
        secureDataStorage?.saveSensitiveData(KEY_ACCOUNTS, json)
    }

    fun getUserList(): MutableList<UserInfo> {
        try {
            // A missing storage or key gives an empty mutable list; a parse failure is logged in
            // the catch and also gives an empty list.
            val json = secureDataStorage?.getSensitiveData(KEY_ACCOUNTS) ?: return mutableListOf()
            return JsonUtils.fromJson(
                json,
                object : TypeToken<MutableList<UserInfo>>() {}.type
            )
        } catch (e: Exception) {
            LogUtils.e("AccountManager.getUserList error: ${e.message}")
            return mutableListOf()
        }
    }

    /**
     * 访客账号只会存在一条
     */
    fun getGuestUser(): UserInfo? {
        val list = getUserList()
        if (list.isEmpty()) return null

        // Picks the first stored entry with userType 0, which is the most recently saved one.
        return list.firstOrNull { it.userType == 0 }
    }

    /**
     * 获取最后登录的账号（仅包含有登录token的账号）
     */
    fun getLastLoggedInAccount(): UserInfo? {
        val list = getUserList().filter {
            !it.sdkLoginToken.isNullOrEmpty()
        }.toMutableList()
        if (list.isEmpty()) return null
        // 按客户端时间降序排序
        val dateFormat = "yyyy-MM-dd HH:mm:ss"
        // The order comes from each account's clientDate parsed with the format above, not from
        // the list order, so list[0] has the latest client time.
        list.sortByDescending {
            DateUtils.getStringToDate(it.clientDate, dateFormat)
        }
        return list[0]
    }

    fun removeAccount(userId: Long) {
        val accounts = getUserList()
        // If no entry matches, the unchanged list is still written back.
        accounts.find { it.userId == userId }?.let { accounts.remove(it) }
        val json = JsonUtils.toJson(accounts)
        secureDataStorage?.saveSensitiveData(KEY_ACCOUNTS, json)
    }

    fun clearAllAccounts() {
        secureDataStorage?.clearSensitiveData(KEY_ACCOUNTS)
    }
}
