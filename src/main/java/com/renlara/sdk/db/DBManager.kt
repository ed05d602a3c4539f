/*
 * Puts the user and order DAOs, each created lazily on first use, behind simple calls. getUserList
 * returns the users in the reverse of findAll order, or null when there are none, and
 * getLastLoginUser relies on this by taking the first item.
 */
package com.renlara.sdk.db

import com.renlara.sdk.db.dao.OrderDao
import com.renlara.sdk.db.dao.UserDao
import com.renlara.sdk.function.account.bean.UserInfo
import com.renlara.sdk.function.pay.bean.Order

object DBManager {

    private val userDao: UserDao by lazy {
        UserDao.getInstance()
    }

    private val orderDao: OrderDao by lazy {
        OrderDao.getInstance()
    }

    fun getLastLoginUser(): UserInfo? {
        val users = getUserList()
        // There is no index error on an empty table, because getUserList returns null instead of
        // an empty list.
        return users?.get(0)
    }

    fun getGuestUser(): UserInfo? {
        // Takes the first match for userType 0, or null when the query returns null or nothing.
        val userList = userDao.finds("userType", 0)
        return if (userList == null || userList.isEmpty()) null else userList[0]
    }

    fun insertOrUpdateUserAsync(userInfoEntity: UserInfo): Any {
        userDao.insertOrUpdateAsync(userInfoEntity)
        // The write only starts here and finishes later; Unit is returned so callers still get a
        // value of type Any.
        return Unit
    }

    fun getUserList(): List<UserInfo>? {
        val list: MutableList<UserInfo>? = userDao.findAll()
        return if (list.isNullOrEmpty()) null else {
            list.reversed()
        }
    }

    fun deleteUser(userId: Long) {
        userDao.deleteUserAsync(userId)
    }


    fun insertOrUpdateOrder(order: Order) {
        orderDao.insertOrUpdateUserAsync(order)
    }

    fun deleteOrderList(userId: Long) {
        orderDao.deleteOrderList(userId)
    }

    fun queryTenOrderByTime(appId: Int, userId: Long, lastTime: String): List<Order> {
        return orderDao.queryTenOrderByTime(appId, userId, lastTime)
    }


}
